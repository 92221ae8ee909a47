/*
 * Gson fills these classes from the Directions JSON by matching field names, with @SerializedName
 * for the snake_case keys; a field whose key is absent stays null or zero. A route holds an
 * encoded overview outline and legs, and each leg holds steps and a duration.
 */
package com.rendanor.navigation.digital.compass.ultis.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// The parts of the Directions web service's JSON answer that the map screen reads
public class DirectModel {
    private String status;
    /**
     * Null when the answer has no routes key, so readers check it before use.
     */
    private List<Route> routes;

    public String getStatus() {
        return status;
    }

    public List<Route> getRoutes() {
        return routes;
    }

    public static class Route {
        @SerializedName("overview_polyline")
        private Polyline overviewPolyline;
        private List<Leg> legs;

        public Polyline getOverviewPolyline() {
            return overviewPolyline;
        }

        public List<Leg> getLegs() {
            return legs;
        }
    }

    public static class Polyline {
        /**
         * The outline in its encoded string form, kept exactly as sent.
         */
        private String points;

        public String getPoints() {
            return points;
        }
    }

    public static class Leg {
        private List<Step> steps;
        /**
         * Trip time of the leg, read through getValue.
         */
        private Duration duration;

        public List<Step> getSteps() {
            return steps;
        }

        public Duration getDuration() {
            return duration;
        }
    }

    public static class Step {
        @SerializedName("html_instructions")
        private String htmlInstructions;

        public String getHtmlInstructions() {
            return htmlInstructions;
        }
    }

    public static class Duration {
        /**
         * The service gives this in seconds; it stays 0 when the key is absent.
         */
        private long value;

        public long getValue() {
            return value;
        }
    }
}

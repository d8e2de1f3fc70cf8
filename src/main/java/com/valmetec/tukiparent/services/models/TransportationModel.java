package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson mapping of the bus routes. The nested classes are static, so a Datum put in a Bundle as a
 * Serializable carries only itself and its stops.
 */
public class TransportationModel {

    @SerializedName("FLAG")
    @Expose
    private boolean flag;
    @SerializedName("MESSAGE")
    @Expose
    private String message;
    @SerializedName("VIEW")
    @Expose
    private VIEW view;

    public VIEW getVIEW() {
        return view;
    }

    public static class VIEW {

        @SerializedName("data")
        @Expose
        private List<Datum> data;

        public List<Datum> getData() {
            return data;
        }

        /**
         * One bus route: its stops in order and the URL that reports the bus position.
         */
        public static class Datum implements Serializable {

            @SerializedName("bus_no")
            @Expose
            private String busNo;
            @SerializedName("route")
            @Expose
            private String route;
            @SerializedName("bus_url")
            @Expose
            private String busUrl;
            @SerializedName("route_tracking")
            @Expose
            private List<RouteTracking> routeTracking;

            public String getBusNo() {
                return busNo;
            }

            public String getRoute() {
                return route;
            }

            public String getBusUrl() {
                return busUrl;
            }

            public List<RouteTracking> getRouteTracking() {
                return routeTracking;
            }

            /**
             * One stop; latitude and longitude are decimal strings.
             */
            public static class RouteTracking implements Serializable {

                @SerializedName("name")
                @Expose
                private String name;
                @SerializedName("latitude")
                @Expose
                private String latitude;
                @SerializedName("longitude")
                @Expose
                private String longitude;

                public String getName() {
                    return name;
                }

                public String getLatitude() {
                    return latitude;
                }

                public String getLongitude() {
                    return longitude;
                }
            }
        }
    }
}

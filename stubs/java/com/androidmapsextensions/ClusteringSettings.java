// Stand-in for android-maps-extensions' ClusteringSettings (its Google Maps base is not served): the
// clustering a map is set to (on or off, cluster size, icon provider); the map stand-in keeps it.
package com.androidmapsextensions;

public class ClusteringSettings {
    private boolean enabled = true;
    private boolean addMarkersDynamically;
    private double clusterSize = 180;
    private ClusterOptionsProvider clusterOptionsProvider;

    public ClusteringSettings enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        this.addMarkersDynamically = addMarkersDynamically;
        return this;
    }

    public ClusteringSettings clusterSize(double clusterSize) {
        this.clusterSize = clusterSize;
        return this;
    }

    public ClusteringSettings clusterOptionsProvider(ClusterOptionsProvider provider) {
        this.clusterOptionsProvider = provider;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public double getClusterSize() {
        return clusterSize;
    }

    public ClusterOptionsProvider getClusterOptionsProvider() {
        return clusterOptionsProvider;
    }
}

package hk.com.lanberel.ui.activity;

// Empty marker interface.
public interface ActivityMarker {
}

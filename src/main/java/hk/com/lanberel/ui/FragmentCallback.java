package hk.com.lanberel.ui;

/**
 * 
 * Top level Fragment Callback Interface
 * 
 */
public interface FragmentCallback 
{

}

/*
 * Base class for fragments that hold a list of child fragment container ids and pass "will appear"
 * and "will hidden" notifications down the resulting tree of ExtendedFragments. onResume and
 * onPause start the walk. A receiver registered in onActivityCreated restarts the appear walk when
 * a "calllWillAppear" broadcast arrives. Each walk runs only while the activity holds the main
 * drawer layout or forceLiveCycle is set. Subclasses implement initialize, called from
 * onActivityCreated, and set their child ids; the hide and show helpers add operations to a
 * transaction that the caller commits.
 */
package hk.com.lanberel.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.boa.trade.R;
import hk.lanberel.ketradepro.util.AppContext;

public abstract class ExtendedFragment extends Fragment
        implements
        MarketInfoFragment.OnFragmentViewCreatedListener,
        ActivityCallback,
        ActionHandler
{
	/**
	 * Set in onAttach only when the attaching context is an ExtendedActivity, otherwise left
	 * unchanged; returned by getMActivity.
	 */
	protected ExtendedActivity activity;
    // childfragmentid should provide by each fragment.
    private int[] childFragmentIds = {};

    /**
     * Created in onActivityCreated, then unregistered and nulled in onDestroyView, so null means
     * nothing is registered.
     */
    private BroadcastReceiver receiver;
	
	/**
	 * Adds a hide for each child container id to the caller's transaction without committing it. A
	 * child that is not an ExtendedFragment fails the cast, which is caught: the method returns
	 * false, and hides already added for earlier ids stay in the transaction. With no ids it adds
	 * nothing and returns true.
	 */
	public boolean hideAllChildFragments(FragmentTransaction ft){
		
		try{
		FragmentManager childFm = getChildFragmentManager();

		int [] ids = getChildFragmentIds();
		
		int len = ids.length;
		
		for(int i=0;i<len;i++){
			ft.hide((ExtendedFragment)childFm.findFragmentById(ids[i]));
		}
		
		}catch(Throwable t)
		{
			new StringBuilder().append("showAllChildFragment failed : ").append(t.getMessage()).toString();
			
			t.printStackTrace();
			
			return false;
		}
		
		
		return true;
		
		
	}
	
	/**
	 * Same pattern as hideAllChildFragments, but each child is shown, detached and re-attached in
	 * the caller's transaction, so when it is committed the child's view is torn down and rebuilt
	 * as it becomes visible.
	 */
	public boolean showAllChildFragments(FragmentTransaction ft){
		
		try{
		FragmentManager childFm = getChildFragmentManager();

		int [] ids = getChildFragmentIds();
		
		int len = ids.length;
		
		for(int i=0;i<len;i++){
			ExtendedFragment frag = (ExtendedFragment)childFm.findFragmentById(ids[i]);
            ft.show(frag);
            ft.detach(frag);
			ft.attach(frag);
		}
		
		}catch(Throwable t)
		{
			new StringBuilder().append("showAllChildFragment failed : ").append(t.getMessage()).toString();
			
			t.printStackTrace();
			
			return false;
		}
		
		
		return true;

	}

    public void notifyAllChildWillAppear()
    {
    	new StringBuilder().append("ex_willAppear_1112 notifyAllChildWillAppear___1111 : ").append(this.getClass().getName()).toString();

    	
    	// Reached from a broadcast as well as from onResume. The guard lets children be notified
    	// only while this fragment is itself added. A show still pending in the caller's transaction
    	// leaves it hidden, so isHidden is not checked; onResume checks it first.
    	if(isAdded() && (isInsideDrawer() || forceLiveCycle))
    	{
    		FragmentManager childFm = getChildFragmentManager();
    		int [] ids = getChildFragmentIds();
            int len = ids.length;
              // Each child is cast and asked to notify its own children, so the call walks the
              // whole tree depth first. A child that is missing or not an ExtendedFragment throws
              // and is skipped, and the loop goes on with the next id.
              for(int i=0;i<len;i++)
             {
            	 try{        		

            		 String appearLog = "ex_willAppear_4 : " + getClass().getName();

            		 String childIdLog = "ex_notifyAllChildWillAppear : " + i + ids[i];

						String childClassLog = "ex_notifyAllChildWillAppear : " + i + " " + ((ExtendedFragment) childFm.findFragmentById(ids[i])).getClass();
						
						ExtendedFragment child = (ExtendedFragment) childFm.findFragmentById(ids[i]);
						String childNameLog = "ex_willAppear_4 : " + child.getClass().getName();
						
		            	  child.notifyAllChildWillAppear();
		            	  
						
					} catch (Throwable e) {
						
						
				}
            }
    	}

    }



    /**
     * Walks the same child tree as notifyAllChildWillAppear, but the guard checks only the drawer
     * layout or forceLiveCycle, not isAdded; a failing child is skipped and the rest still run.
     */
    public void notifyAllChildWillHidden()
    {
    	new StringBuilder().append("ex_willHidden_1112 notifyAllChildWillHidden : ").append(isHidden()).toString();
    	
    	if(isInsideDrawer()
    			|| forceLiveCycle
    			)
        {
    		FragmentManager childFm = getChildFragmentManager();
    		int [] ids = getChildFragmentIds();
            int len = ids.length;
              for(int i=0;i<len;i++)
             {
            	 try{
            		 String indexLog = "notifyAllChildWillHidden : " + i;
            		 
            		 String childNameLog = "ex_willHidden_2 : " + ((ExtendedFragment)childFm.findFragmentById(ids[i])).getClass().getName();
            		 ((ExtendedFragment)childFm.findFragmentById(ids[i])).notifyAllChildWillHidden();
            	 }catch(Throwable t)
            	 {
            		 
            	 }
              }

        }

    }


	/**
	 * Returns the same array as getChildFragmentIds. It is empty until setChildFragmentIDs is
	 * called.
	 */
	public int[] getChildFragmentIDs()
	{
		return childFragmentIds;
	}

    public int[] getChildFragmentIds()
    {
		return childFragmentIds;
	}
    

    
    
    public ExtendedActivity getMActivity() {

		return activity;
	}




	/**
	 * Recomputed on every call by looking for the main drawer layout among the activity's views,
	 * and the result is also stored in insideDrawer. Any failure, such as getActivity returning
	 * null while detached, counts as not inside a drawer.
	 */
	public boolean isInsideDrawer()
    {


		try{
			 
			 if(getActivity().findViewById(R.id.mainDrawerLayout) != null)
			 {
				 insideDrawer = true;
			 }else{
				 insideDrawer = false;
			 }
			 
		} catch(Throwable t)
		{
			insideDrawer = false;
			
		}

		return insideDrawer;

	}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }









    @Override
   	public void onActivityCreated(Bundle savedInstanceState) {
   		super.onActivityCreated(savedInstanceState);
   		
   		// initialize runs before the receiver is registered, so no broadcast reaches this fragment
   		// while subclass setup is in progress.
   		this.initialize(savedInstanceState);	

         // A new receiver is registered each time the activity is created. It is unregistered
         // in onDestroyView.
         receiver = new WillAppearReceiver();

     // When the application's debugFlag is set, the header text views are hidden; otherwise the
     // tab-bar logout button is hidden. Each view is touched only if this fragment's layout
     // contains it.
     if(ExtendedApplication.getInstance().debugFlag)
     {
    	 if(getView().findViewById(R.id.headerTextView) != null){
     	((TextView)getView().findViewById(R.id.headerTextView)).setVisibility(View.GONE);
    	 }
    	 
    	 if(getView().findViewById(R.id.orderHistoryHeaderTextView) != null){

         ((TextView)getView().findViewById(R.id.orderHistoryHeaderTextView)).setVisibility(View.GONE);
    	 }
     }else
     {
    	 try{
    	  if(getView().findViewById(R.id.logoutButtonForTabBarNav) != null){

    	 ((Button)getView().findViewById(R.id.logoutButtonForTabBarNav)).setVisibility(View.GONE);
    	  
    	  }
    	 }catch(Throwable t)
    	 {
    		 t.printStackTrace();
    	 }
     }

     IntentFilter it = new IntentFilter();
     it.addAction("calllWillAppear");

     // The permission argument limits delivery to senders holding AppContext.BROADCAST_PERMISSION,
     // and the null handler runs onReceive on the main thread.
     getActivity().registerReceiver(receiver,it, AppContext.BROADCAST_PERMISSION, null);
   	}



    // notifies the children when a "calllWillAppear" broadcast arrives
    private class WillAppearReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            if( intent==null) return;


            try
            {

                // An intent without an action throws here and the exception is caught, so only
                // "calllWillAppear" starts the notification.
                if(intent.getAction().equals("calllWillAppear"))
                {
                    notifyAllChildWillAppear();
                }


            } catch(Throwable t)
            {
                t.printStackTrace();
            }

        }



    }


    @Override
   	public void onAttach(Context activity) 
   	{
   		// Uses the Context overload; a context that is not an ExtendedActivity leaves the activity
   		// field as it was.
   		super.onAttach(activity);

   		// make sure is is right activity
        if (activity instanceof ExtendedActivity) 
        {
        	this.activity = (ExtendedActivity)activity;
        }
   	}

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onActivityCreated. Nulling the field
        // stops a second unregister if onDestroyView runs again before a new registration.
        if(receiver != null)
        {
            try{
                getActivity().unregisterReceiver(receiver);
            }catch(Throwable t)
            {
                t.printStackTrace();
            }
            receiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        new StringBuilder().append("pauseresume willHidden extendedFragment : ").append(getClass().toString()).toString();


        String statusLog = "ExtendedFragment_status_onPause  " + isAdded() + " " + isHidden() + " " + isVisible() + " " + getClass();

        // Only a fragment that is added and visible tells its children they will be hidden. The
        // drawer or forceLiveCycle check below is repeated inside notifyAllChildWillHidden.
        if(isAdded() && !isHidden())
        {
            new StringBuilder().append("ex_willHidden_1 : ").append(getClass().getName()).toString();

            if(isInsideDrawer() || forceLiveCycle)
            {
                notifyAllChildWillHidden();
            }
        }

        new StringBuilder().append("ExtendedFragment onPause ").append(getClass().getSimpleName()).toString();
    }

	@Override
	public void onResume() {
		
		super.onResume();

        new StringBuilder().append("ExtendedFragment_status_onResume  ").append(isAdded()).append(" ").append(isHidden()).append(" ").append(isVisible()).append(" ").append(getClass()).toString();

        // Mirrors onPause: a hidden or detached fragment skips the appear notification on resume.
        if(isAdded() && !isHidden())
        {
            new StringBuilder().append("ex_willAppear_1 : ").append(getClass().getName()).toString();

            if(isInsideDrawer() || forceLiveCycle)
            {
                notifyAllChildWillAppear();
            }
        }

	}	

    /**
     * When true, the appear and hide notifications run even if the activity has no main drawer
     * layout.
     */
    public boolean forceLiveCycle = false;

	public void setFragmentLiveCycle(boolean a_forceLiveCycle) {

        forceLiveCycle = a_forceLiveCycle;

    }

    /**
     * Keeps the caller's array itself, not a copy, so later changes to it are seen by every child
     * walk. The ids are looked up in the child fragment manager.
     */
    public void setChildFragmentIDs(int[]ids)
    {
        childFragmentIds = ids;
    }

    /** Called from onActivityCreated. */
    public abstract void initialize(Bundle savedInstanceState);

    /**
     * With or without children, the show or hide goes through the parent manager.
     */
    public void setVisible(boolean visible)
    {
        FragmentManager fm;

        if(getChildFragmentIDs().length != 0)
        {
            fm = getFragmentManager();
        }else
        {
            fm = getFragmentManager();
        }

        if(visible == true)
        {
            // commit only schedules the transaction; the show or hide takes effect when the
            // fragment manager runs it.
            fm.beginTransaction().show(this).commit();
        } else {
            fm.beginTransaction().hide(this).commit();
        }
    }

    public void setVisibleAnimated(boolean visible)
    {
        FragmentManager fm;

        fm = getFragmentManager();

        if(visible == true)
        {
            // setCustomAnimations takes an enter and an exit animator, so show plays fade_in and
            // hide plays fade_out.
            fm.beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).show(this).commit();
        } else {
            fm.beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).hide(this).commit();
        }
    }

    /**
     * Does nothing; the callback is ignored.
     */
    public void setCallback(FragmentCallback callback)
    {
    }


    /**
     * Returns false for every action unless a subclass overrides it.
     */
    @Override
    public boolean handleAction(int action, int target, Object value){ return false; }

    /**
     * Null until isInsideDrawer first runs; after that it holds the last computed result.
     */
    public Boolean insideDrawer = null;

}

/*
 * Timer task that, on each tick, posts its IndexBarFragment's refreshMarketInfo to the main
 * thread, because Timer runs tasks on its own background thread and the refresh touches views.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import hk.lanberel.ketradepro.util.AppContext;

import java.util.TimerTask;

class IndexRefreshTask extends TimerTask {

    final IndexBarFragment fragment;

    IndexRefreshTask(IndexBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AppContext.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                fragment.refreshMarketInfo();
            }
        });
    }
}

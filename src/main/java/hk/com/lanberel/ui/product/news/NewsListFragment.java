/*
 * Subclasses the shared news list so that tapping an item opens the news detail screen with that
 * item's id and title.
 */
package hk.com.lanberel.ui.product.news;

import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.models.News;
import hk.com.lanberel.ui.cn.activity.CNNewsDetailActivity;

public class NewsListFragment
		extends
		hk.lanberel.ketradepro.marketinfo.fragments.NewsListFragment {
	/**
	 * Creates the fragment with an empty arguments bundle so getArguments is non-null.
	 */
	public static NewsListFragment newInstance() {
		NewsListFragment newsListFragment = new NewsListFragment();
		final Bundle args = new Bundle();
		newsListFragment.setArguments(args);
		return newsListFragment;
	}

	@Override
	protected void onNewsClick(News news) {
		getActivity().startActivity(CNNewsDetailActivity.createIntent(getActivity(), news.getId(),
				news.getTitle()));
	}
}

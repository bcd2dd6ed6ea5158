/*
 * Wraps a subclass's data-bound layout inside a shared frame that holds a title bar and loading,
 * bad-data, no-network and no-data panels, then switches between them. setContentView(int) must
 * run before setHeadShown, any show*View method or onClick, because those use the bindings and
 * views it stores. Each show*View method makes one of the five views visible and hides the other
 * four. Retry taps reload through the subclass's loadData only when a network connection exists.
 */
package com.dalnezo.makefont.base;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.databinding.ExceptionTitleBaseBinding;

public abstract class BaseListActivity<SV extends ViewDataBinding> extends BaseActivity implements View.OnClickListener {

	private View showView;
	private View loadingView;
	private View dataBadView;
	private View noNetView;
	private View noDataView;

	protected SV binding;
	private ExceptionTitleBaseBinding rootBinding;

	/**
	 * Called with true from onClick when a retry tap finds a network connection.
	 */
	protected abstract void loadData(boolean showLoading);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {

		rootBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.activity_base_list,
				null, false);
		binding = DataBindingUtil.inflate(getLayoutInflater(), layoutResID, null, false);
		View layout = rootBinding.getRoot();
		RelativeLayout container = (RelativeLayout) layout.findViewById(R.id.container);
		// The subclass layout goes inside the frame's container, so the title bar and state panels
		// share the window with it.
		container.addView(binding.getRoot());

		// The state panels are looked up only after this, because findViewById searches the window
		// content just set.
		getWindow().setContentView(rootBinding.getRoot());
		findViewById(R.id.layout_exception).setVisibility(View.VISIBLE);
		loadingView = findViewById(R.id.rl_loading);
		dataBadView = findViewById(R.id.data_bad_rl);
		noNetView = findViewById(R.id.no_net_rl);
		noDataView = findViewById(R.id.no_data_rl);
		// By default the whole subclass layout is what the show*View methods toggle as content;
		// setShowView can swap in another view.
		showView = binding.getRoot();
	}

	public void setHeadShown(boolean show) {
		rootBinding.titleLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		if (show) {
			// When the title is shown, the content is pushed down by the width_60 dimension so it
			// sits below the title bar; when hidden, the fresh params keep a zero margin and the
			// content fills the container.
			lp.topMargin = (int) getResources().getDimension(R.dimen.width_60);
		}
		binding.getRoot().setLayoutParams(lp);
	}

	public void setShowView(View showView) {
		this.showView = showView;
	}

	protected void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
		showView.setVisibility(View.GONE);
		dataBadView.setVisibility(View.GONE);
		noNetView.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
	}

	protected void showContentView() {
		loadingView.setVisibility(View.GONE);
		showView.setVisibility(View.VISIBLE);
		dataBadView.setVisibility(View.GONE);
		noNetView.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
	}

	protected void showDataBadView() {
		loadingView.setVisibility(View.GONE);
		showView.setVisibility(View.GONE);
		dataBadView.setVisibility(View.VISIBLE);
		noNetView.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
	}

	protected void showNoNetView() {
		loadingView.setVisibility(View.GONE);
		showView.setVisibility(View.GONE);
		dataBadView.setVisibility(View.GONE);
		noNetView.setVisibility(View.VISIBLE);
		noDataView.setVisibility(View.GONE);
	}

	protected void showNoDataView() {
		loadingView.setVisibility(View.GONE);
		showView.setVisibility(View.GONE);
		dataBadView.setVisibility(View.GONE);
		noNetView.setVisibility(View.GONE);
		noDataView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The bad-data and no-network images both act as retry buttons.
		if (v.getId() == R.id.data_bad_iv || v.getId() == R.id.no_net_iv) {
			if (NetworkUtil.isNetworkConnected(MainApplication.getInstance())) {
				this.loadData(true);
			} else {
				// Without a network, the loading panel shows for 500 ms before the no-network
				// panel returns, so the tap gives visible feedback.
				showLoadingView();
				binding.getRoot().postDelayed(new Runnable() {
					@Override
					public void run() {
						showNoNetView();
					}
				}, 500);
			}
		} else if (v.getId() == R.id.head_left_layout) {
			finish();
		}
	}
}

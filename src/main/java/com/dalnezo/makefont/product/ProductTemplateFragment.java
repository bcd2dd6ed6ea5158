/*
 * Shows one category's product templates in a paged grid, lets the user pick one, and downloads
 * templates that are not yet on disk. loadTemplates fetches the list, marks entries whose folder
 * already exists under AppConfig.templateDir, restores the previous selection and reattaches to
 * downloads still running in the shared FontDownloadManager queue. A tap on a selected template
 * reports it to ProductEditActivity and posts it on EventBus; a tap on any other template starts a
 * download. TemplateDownloadListener pushes progress back into the templates list and the visible
 * row, and rescans the folders when a download completes.
 */
package com.dalnezo.makefont.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.DownloadListener;
import com.dalnezo.makefont.api.FontDownloadManager;
import com.dalnezo.makefont.api.ProductManager;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.commbean.FileDownload;
import com.dalnezo.makefont.commbean.ProductTemplate;
import com.dalnezo.makefont.commbean.ProductTemplateCategory;
import com.dalnezo.makefont.commutil.NetworkUtil;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.product.pagerlayoutmanager.PagerConfig;
import com.dalnezo.makefont.product.pagerlayoutmanager.PagerGridLayoutManager;
import com.dalnezo.makefont.product.pagerlayoutmanager.PagerSnapHelper;
import com.dalnezo.makefont.product.view.ProductEditIndicatorView;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductTemplateFragment extends Fragment implements View.OnClickListener {

    /**
     * Last value passed to setUserVisibleHint; onActivityCreated reads it so a hint that arrives
     * before the activity is ready still triggers a load.
     */
    private boolean userVisible;
    /**
     * Guards loadTemplates against overlapping fetches; each exit path of a load clears it,
     * including the delayed no-network path and detached callbacks.
     */
    private boolean loading;
    /**
     * Kept from onAttach because ProductManager.buildDefaultTemplate needs a Context inside the
     * fetch callback.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the category argument and registers with EventBus, so onDestroy must unregister to
        // pair with it.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches this fragment's listeners before the view goes away; downloads already enqueued
        // are not removed here.
        cancelDownloads();

        EventBus.getDefault().unregister(this);
    }


    /**
     * Backing list for the adapter and for position lookups in TemplateDownloadListener; it
     * survives view recreation, so onCreateView can rebind without refetching.
     */
    private ArrayList<ProductTemplate> templates = new ArrayList<>();

    private View contentView;
    private RecyclerView recyclerView;
    private TemplateAdapter adapter;
    private ProductEditIndicatorView indicatorView;
    private RelativeLayout waitingLayout;
    private RelativeLayout noNetLayout;
    private RelativeLayout dataBadLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_edit_template, container, false);
        contentView = view.findViewById(R.id.fragment_note_edit_template_content);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_note_edit_template_rv);
        // updateSelectionAndIndicator's page count divides the list size by 4, so both must change
        // together if the page size changes.
        PagerGridLayoutManager layoutManager = new PagerGridLayoutManager(1, 4, 1);
        // With this disabled, the indicator changes through pageListener.onPageSelect rather than
        // while a scroll is in progress.
        layoutManager.setChangeSelectInScrolling(false);
        layoutManager.setPageListener(pageListener);
        recyclerView.setLayoutManager(layoutManager);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        PagerConfig.setShowLog(false);

        adapter = new TemplateAdapter();
        adapter.setListener(adapterListener);
        recyclerView.setAdapter(adapter);

        indicatorView = (ProductEditIndicatorView) view.findViewById(R.id.fragment_note_edit_template_indicator_view);
        waitingLayout = (RelativeLayout) view.findViewById(R.id.layout_waitings);
        noNetLayout = (RelativeLayout) view.findViewById(R.id.no_net_rl);
        noNetLayout.setOnClickListener(this);
        dataBadLayout = (RelativeLayout) view.findViewById(R.id.data_bad_rl);
        dataBadLayout.setOnClickListener(this);

        // When the view is recreated after templates were already loaded, this shows them at once
        // instead of staying on the loading state.
        if (templates.size() > 0) {
            showContent();
            adapter.setItems(templates);
            adapter.notifyDataSetChanged();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where the fragment became visible before onActivityCreated; the loading
        // check keeps it from starting a second fetch.
        if (userVisible && templates.size() == 0 && !loading) {
            loadTemplates();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            // Runs on every show: it fetches when the list is empty and otherwise only rebinds the
            // cached list.
            refreshTemplates();
        }
    }

    private void refreshTemplates() {

        if (templates.size() == 0) {
            loadTemplates();
        } else {
            adapter.setItems(templates);
            adapter.notifyDataSetChanged();
        }
    }


    private ProductTemplateCategory category;
    private FontDownloadManager downloadManager;

    private void initData() {

        downloadManager = FontDownloadManager.getInstance();

        EventBus.getDefault().register(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // May remain null when no arguments were given, and loadTemplates then does nothing.
            category = (ProductTemplateCategory) bundle.getSerializable("product_template_category");
        }
    }

    /**
     * 更新模板数据
     */
    private void loadTemplates() {
        // Without a category there is no sub id to query, so the view keeps whatever state it
        // already shows.
        if (category == null) {
            return;
        }

        if (loading)
            return;
        loading = true;

        // Each load shows the waiting layout first; only one of the four layouts is visible at a
        // time.
        showLoading();

        // 检查网络
        if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
            // The no-network state appears after 500 ms, and loading stays true until then, so
            // retry taps during the delay are ignored.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNoNetwork();
                    loading = false;
                }
            }, 500);
            return;
        }

        //从接口获取模板列表
        ProductManager productManager = ProductManager.getInstance();
        productManager.fetchTemplatesBySubject(category.getSub_id(), new ResultCallback<ArrayList<ProductTemplate>>() {
            @Override
            public void onSuccess(ArrayList<ProductTemplate> templates) {
                // The fetch may return after the fragment left its activity; it still clears the
                // flag so a later attach can load again.
                if (isDetached()) {
                    loading = false;
                    return;
                }

                // Cleared before the null check, so a null subject list leaves the fragment with
                // an empty list and the data-bad view.
                ProductTemplateFragment.this.templates.clear();
                category.setSubjects(templates);
                ArrayList<ProductTemplate> subjects = category.getSubjects();
                if (null == subjects) {
                    showDataBad();
                    loading = false;
                    return;
                }
                // For sub id "1" a locally built default template goes at index 0, ahead of the
                // fetched items, which shifts every fetched item's position by one.
                if ("1".equals(category.getSub_id())) {
                    ProductTemplate defaultTemplate = ProductManager.buildDefaultTemplate(context);
                    defaultTemplate.setCategoryId(category.getSub_id());
                    ProductTemplateFragment.this.templates.add(defaultTemplate);
                }

                for (ProductTemplate item : subjects) {
                    // A template counts as downloaded when the folder templateDir + id + separator
                    // exists; for id "17" that is templateDir + "17/". It then gets status 2 and
                    // its local path, and its content is loaded once if still null.
                    String templateDownloadPath = AppConfig.templateDir + item.getId() + File.separator;
                    File downloadFile = new File(templateDownloadPath);
                    if (downloadFile.exists()) {
                        item.setStatus(2);
                        item.setLocalPath(templateDownloadPath);
                        if (item.getContent() == null) {
                            ProductManager.loadTemplateContent(item);
                        }
                    }
                }

                ProductTemplateFragment.this.templates.addAll(subjects);

                // Must run after the list is rebuilt, because it marks selection by id and sizes
                // the indicator from templates.size().
                updateSelectionAndIndicator();

                // Runs after selection so progress from downloads still in the queue overwrites
                // the status copied from the server for those items.
                updateDownloadStates();

                showContent();

                loading = false;
            }

            @Override
            public void onFailure(String msg) {
                if( isDetached() ) {
                    loading = false;
                    return;
                }
                showDataBad();
                loading = false;
            }
        });
    }



    private void updateSelectionAndIndicator() {
        //获取上一次选择的模板
        ProductTemplate selected = null;
        // The previous choice comes from the hosting ProductEditActivity; under any other activity
        // nothing is marked and selection flags are left as fetched.
        FragmentActivity activity = getActivity();
        if (activity instanceof ProductEditActivity) {
            selected = ((ProductEditActivity) activity).setupSlidingPane().getTemplate();
        }

        //不为空时更新选中状态
        if (selected != null) {
            for (ProductTemplate template : this.templates) {
                // Matches by id, not identity, because the selected object comes from the activity
                // rather than from this list; selected.getId() must be non-null.
                if(selected.getId().equals(template.getId()) ) {
                    template.setSelected(true);
                } else {
                    template.setSelected(false);
                }
            }
        }

        //通知更新界面
        adapter.setItems(this.templates);
        adapter.notifyDataSetChanged();
        //更新指示器
        int pageCount = (int) Math.ceil(templates.size() / 4f);
        indicatorView.setPageIndicators(pageCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TemplateWrapper wrapper) {
        if (wrapper == null || wrapper.template == null)
            return;
        for (ProductTemplate template : templates) {
            if (template.isSelected() && !template.getId().equals(wrapper.template.getId())) {
                template.setSelected(false);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void updateDownloadStates() {
        for (int i = 0; i < templates.size(); i++) {
            ProductTemplate template = templates.get(i);
            // The download queue is shared across screens and keyed by template URL, so a download
            // started before this view was rebuilt is found here.
            FileDownload download = FontDownloadManager.getDownloadQueue().get(template.getTemplateUrl());
            if (download == null)
                continue;
            ProductTemplate downloadTemplate = download.getNoteTemplate();

            template.setProgress(downloadTemplate.getProgress());
            template.setStatus(downloadTemplate.getStatus());

            // A new listener with the current index is registered so the reloaded list receives
            // progress from a download that is already running.
            downloadManager.addCallback(download.getDownloadUrl(), new TemplateDownloadListener(download, i, this));
        }
    }

    private TemplateAdapter.OnTemplateClickListener adapterListener = new TemplateAdapter.OnTemplateClickListener() {
        @Override
        public void onTemplateClick(ProductTemplate template, View view) {
            //如果模板已选择，直接回调选择
            if (template.isSelected()) {
                FragmentActivity activity = getActivity();
                if (activity instanceof ProductEditActivity) { // 选择模板回调
                    EventBus.getDefault().post(new TemplateWrapper(template));
                    ((ProductEditActivity) activity).onTemplateSelected(template);
                }
                return;
            }

            // 网络检查
            if (!NetworkUtil.isNetworkAvailable(MainApplication.getInstance())) {
                // This toast reuses the load-failure text, and the template's status is left
                // unchanged.
                ToastUtil.show("数据加载失败");
                return;
            }

            //开始下载
            template.setStatus(4);
            template.setProgress(0);
            adapter.updateProgress(view, 0, 4, template.getId());

            // The index is taken from the current list; the listener clamps it later if the list
            // shrinks.
            downloadTemplate(template, templates.indexOf(template));
        }
    };

    /**
     * showContent, showLoading, showNoNetwork and showDataBad each show exactly one of the four
     * layouts and hide the other three.
     */
    private void showContent() {
        contentView.setVisibility(View.VISIBLE);
        waitingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.GONE);
    }

    private void showLoading() {
        contentView.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.VISIBLE);
        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.GONE);
    }

    private void showNoNetwork() {
        contentView.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
        dataBadLayout.setVisibility(View.GONE);
    }

    private void showDataBad() {
        contentView.setVisibility(View.GONE);
        waitingLayout.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.GONE);
        dataBadLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The no-network and data-bad layouts both act as retry buttons; loadTemplates ignores
            // the tap if a load is already running.
            case R.id.no_net_rl:
            case R.id.data_bad_rl:
                loadTemplates();
                break;
        }
    }

    private void cancelDownloads() {
        // Only templates in this fragment's list are considered, and only callbacks registered
        // under their URL are removed, so listeners for other screens stay attached.
        if (downloadManager.getCallbackCount() > 0) {
            for (ProductTemplate template : templates) {
                String callbackUrl = template.getTemplateUrl();
                if (downloadManager.getCallbacks().containsKey(callbackUrl))
                    downloadManager.removeCallback(callbackUrl);
            }
        }
    }

    private PagerGridLayoutManager.PageListener pageListener = new PagerGridLayoutManager.PageListener() {
        @Override
        public void onPageSelect(int page) {
            // Keeps the dot indicator in step with the page the snap helper settles on.
            indicatorView.setCurrentPage(page);
        }

        @Override
        public void onPageSizeChanged(int page) {

        }
    };


    /**
     * Builds the FileDownload that the manager runs. The zip path is templateDir + id + ".zip",
     * while the downloaded check looks for the folder templateDir + id + separator, so that folder
     * must exist before an item counts as downloaded.
     */
    private void downloadTemplate(ProductTemplate template, int position) {
        //建立下载对象
        FileDownload download = new FileDownload();
        download.setType(1);
        download.setDownloadUrl(template.getTemplateUrl());
        String templateName = template.getId() + ".zip";
        String zipPath = AppConfig.templateDir + templateName;
        download.setZipName(templateName);
        download.setLocalZipPath(zipPath);
        //绑定模板对象
        download.setNoteTemplate(template);
        //添加子回调对象
        downloadManager.addCallback(download.getDownloadUrl(), new TemplateDownloadListener(download, position, this));
        //开始下载
        downloadManager.enqueue(download);
    }

    /**
     * Static with a weak fragment reference so the long-lived download manager holding this
     * listener does not keep a destroyed fragment alive. Every callback returns early once the
     * fragment is gone, and clamps the stored position to the current list, so an index past the
     * end falls to the last item and an empty list gives -1, which skips the update.
     */
    private static class TemplateDownloadListener extends DownloadListener {

        private final WeakReference<ProductTemplateFragment> fragmentRef;
        private FileDownload download;
        private int position;


        TemplateDownloadListener(FileDownload download, int position, ProductTemplateFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
            ProductTemplateFragment f = fragmentRef.get();
            if (f == null)
                return;
            // Tags this listener with a path name through setPath, which is defined on
            // DownloadListener.
            setPath("ProductEditTemplateFragment");
            this.download = download;
            this.position = position;
            if (this.position >= f.templates.size()) {
                this.position = f.templates.size() - 1;
            }
            //查找位置对应的视图
            if (this.position >= 0) {
                // Only rows currently laid out have a holder; off-screen rows pick up progress
                // from the list item when they are rebound.
                RecyclerView.ViewHolder vh = f.recyclerView.findViewHolderForAdapterPosition(this.position);
                if (vh == null)
                    return;
                int state = download.getDownloadState();
                //状态匹配时更新界面
                if (state == 3) {
                    ProductTemplate temp = download.getNoteTemplate();
                    temp.setProgress(download.getProgress());
                    temp.setStatus(download.getDownloadState());
                    f.adapter.updateProgress(vh.itemView,
                            download.getProgress(),
                            download.getDownloadState(),
                            temp.getId());
                }
            }

        }

        @Override
        public void onStart() {
            ProductTemplateFragment f = fragmentRef.get();
            if (f == null)
                return;
            //适配位置
            if (position >= f.templates.size()) {
                position = f.templates.size() - 1;
            }
            //查找位置对应的视图
            if (position >= 0) {
                // The list item is reset even when its row is off-screen, so rebinding shows 0.
                f.templates.get(position).setProgress(0);
                RecyclerView.ViewHolder vh = f.recyclerView.findViewHolderForAdapterPosition(position);
                if (vh == null)
                    return;
                int state = download.getDownloadState();
                //状态匹配时更新界面
                if (state == 4) {
                    ProductTemplate temp = download.getNoteTemplate();
                    temp.setProgress(0);
                    temp.setStatus(download.getDownloadState());

                    f.adapter.updateProgress(vh.itemView,
                            0,
                            download.getDownloadState(),
                            temp.getId());
                }
            }
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onProgressPercent(int percent) {
            ProductTemplateFragment f = fragmentRef.get();
            if (f == null)
                return;

            //适配位置
            if (position >= f.templates.size()) {
                position = f.templates.size() - 1;
            }
            if (position >= 0) {
                //查找位置对应的视图
                f.templates.get(position).setProgress(percent);
                RecyclerView.ViewHolder vh = f.recyclerView.findViewHolderForAdapterPosition(position);
                if (vh == null)
                    return;
                int state = download.getDownloadState();
                //状态匹配时更新界面
                if (state == 3) {
                    ProductTemplate temp = download.getNoteTemplate();
                    temp.setProgress(percent);
                    temp.setStatus(download.getDownloadState());
                    f.adapter.updateProgress(vh.itemView,
                            percent,
                            download.getDownloadState(),
                            temp.getId());
                }
            }
        }

        @Override
        public void completed(BaseDownloadTask baseDownloadTask) {
            ProductTemplateFragment f = fragmentRef.get();
            if (f == null)
                return;

            //适配位置
            if (position >= f.templates.size()) {
                position = f.templates.size() - 1;
            }

            //查找位置对应的视图
            if (position >= 0) {
                // The list item is marked 100 for rows off-screen; the visible row is redrawn only
                // when the download reports state 2.
                f.templates.get(position).setProgress(100);
                RecyclerView.ViewHolder vh = f.recyclerView.findViewHolderForAdapterPosition(position);
                if (vh != null) {
                    int state = download.getDownloadState();
                    //状态匹配时更新界面
                    if (state == 2) {
                        ProductTemplate temp = download.getNoteTemplate();
                        temp.setProgress(0);
                        temp.setStatus(download.getDownloadState());

                        f.adapter.updateProgress(vh.itemView,
                                100,
                                download.getDownloadState(),
                                temp.getId());
                    }
                }
            }

            // The folder scan runs whether or not a row was visible, so every item whose folder
            // now exists becomes status 2 and the list rebinds.
            refreshDownloadedStatus();
        }

        @Override
        public void error(BaseDownloadTask baseDownloadTask, Throwable e) {
            e.printStackTrace();
            ProductTemplateFragment f = fragmentRef.get();
            if (f == null)
                return;
            //适配位置
            if (position >= f.templates.size()) {
                position = f.templates.size() - 1;
            }

            //查找位置对应的视图
            if (position >= 0) {
                // On error the item's progress goes back to 0, and the visible row is redrawn only
                // when the download's state is 1.
                f.templates.get(position).setProgress(0);
                RecyclerView.ViewHolder vh = f.recyclerView.findViewHolderForAdapterPosition(position);
                if (vh != null) {
                    int state = download.getDownloadState();
                    //状态匹配时更新界面
                    if (state == 1) {
                        ProductTemplate temp = download.getNoteTemplate();
                        temp.setProgress(0);
                        temp.setStatus(download.getDownloadState());
                        f.adapter.updateProgress(vh.itemView,
                                0,
                                download.getDownloadState(),
                                temp.getId());
                    }
                }
            }

            // Shown only when the fragment is still alive, because of the early return above.
            ToastUtil.show("数据加载失败");
        }

        /**
         * Repeats the folder check from loadTemplates over the whole list, since one completed
         * download may cover any item, then rebinds the adapter so every row shows its new status.
         */
        private void refreshDownloadedStatus() {
            ProductTemplateFragment f = fragmentRef.get();
            if (f == null)
                return;

            for (ProductTemplate item : f.templates) {
                String templateDownloadPath = AppConfig.templateDir + item.getId() + File.separator;
                File downloadFile = new File(templateDownloadPath);
                if (downloadFile.exists()) {
                    item.setStatus(2);
                    item.setLocalPath(templateDownloadPath);
                    if (item.getContent() == null) {
                        ProductManager.loadTemplateContent(item);
                    }
                }
            }

            //刷新数据
            f.adapter.notifyDataSetChanged();
        }
    }

}

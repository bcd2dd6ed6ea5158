/*
 * Lists boutique fonts page by page in an XRecyclerView below a header image. onCreate builds the
 * screen from data bindings, adds the header, attaches the adapter and starts the first load.
 * Pull-to-refresh and load-more both go through loadData, which a loading flag guards and which
 * fills the shared items list the adapter reads. A scroll listener switches between the white and
 * black title bars depending on whether the header still reaches below the white bar. Each font
 * row is bound through FontItemBaseBinding with iconProvider as presenter and opens the font
 * detail on tap.
 */
package com.dalnezo.makefont.main.secondpages.boutique;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.api.FontApiClient;
import com.dalnezo.makefont.api.ResultCallback;
import com.dalnezo.makefont.base.BaseActivity;
import com.dalnezo.makefont.commutil.AppUtil;
import com.dalnezo.makefont.commutil.ImageLoadUtils;
import com.dalnezo.makefont.commview.ToastUtil;
import com.dalnezo.makefont.databinding.AvatarBaseBinding;
import com.dalnezo.makefont.databinding.AvatarBindingImpl;
import com.dalnezo.makefont.databinding.BoutiqueBaseBinding;
import com.dalnezo.makefont.databinding.BoutiqueBindingImpl;
import com.dalnezo.makefont.databinding.FontItemBaseBinding;
import com.dalnezo.makefont.databinding.FontItemBindingImpl;
import com.dalnezo.makefont.javaBean.BoutiqueBean;
import com.dalnezo.makefont.javaBean.FontItem;
import com.dalnezo.makefont.settings.myfonts.FontDetailActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

/**
 * 精品字体: the platform's boutique fonts, 20 a page, under a header picture. The white title bar
 * shows over the header, the black one once the header has scrolled away.
 */
public class ActivityBoutiqueList extends BaseActivity implements View.OnClickListener {

    private BoutiqueBaseBinding binding;
    private AvatarBaseBinding headerBinding;
    private BoutiqueIconProvider iconProvider;
    private final ArrayList<FontItem> items = new ArrayList<>();
    /**
     * Next page to ask for on load-more; advanced only after a successful response.
     */
    private int page = 1;
    /**
     * Keeps refresh and load-more from overlapping; both callbacks clear it.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        binding = new BoutiqueBindingImpl(null, inflater.inflate(R.layout.activity_boutique_list, null));
        setContentView(binding.getRoot());
        iconProvider = new BoutiqueIconProvider(this);
        binding.backWhite.setOnClickListener(this);
        binding.backBlack.setOnClickListener(this);
        binding.boutiqueList.setLayoutManager(new LinearLayoutManager(this));
        headerBinding = new AvatarBindingImpl(null, inflater.inflate(R.layout.item_boutique_header, null));
        binding.boutiqueList.addHeaderView(headerBinding.getRoot());
        // The adapter field exists from construction, but it reaches iconProvider only in
        // onCreateViewHolder, after iconProvider is set above.
        binding.boutiqueList.setAdapter(adapter);
        binding.boutiqueList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
        binding.boutiqueList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                View header = headerBinding.getRoot();
                // The header counts only while attached; e.g. with a 150-pixel white bar, a header
                // bottom at 300 keeps the white bar, while a bottom at 120 or a detached header
                // shows the black bar and divider.
                boolean overHeader = header.getParent() != null && header.getBottom() > binding.titleWhite.getHeight();
                binding.titleWhite.setVisibility(overHeader ? View.VISIBLE : View.GONE);
                binding.titleBlack.setVisibility(overHeader ? View.GONE : View.VISIBLE);
                binding.divider.setVisibility(overHeader ? View.GONE : View.VISIBLE);
            }
        });
        loadData(true);
    }

    private void loadData(final boolean refresh) {
        if (loading) return;
        loading = true;
        // A refresh always asks for page 1; load-more asks for the stored next page.
        final int requestPage = refresh ? 1 : page;
        FontApiClient.getInstance().getBoutiqueList(requestPage, new ResultCallback<BoutiqueBean>() {
            @Override
            public void onSuccess(BoutiqueBean bean) {
                loading = false;
                // Both spinners are stopped whichever kind of load this was.
                binding.boutiqueList.refreshComplete();
                binding.boutiqueList.loadMoreComplete();
                // A null body leaves the current list and page unchanged.
                if (bean == null) return;
                if (refresh) {
                    // Old items are cleared only once a refresh succeeds, so a failed refresh
                    // keeps the list on screen; the header picture is reloaded only on refresh.
                    items.clear();
                    ImageLoadUtils.displayImageWithResId(ActivityBoutiqueList.this, headerBinding.avatar,
                            bean.getFontExcellentHeadImage(), R.drawable.font_bg_main_default);
                }
                if (bean.getFontExcellentListByPlatform() != null) items.addAll(bean.getFontExcellentListByPlatform());
                page = requestPage + 1;
                // A page of fewer than 20 fonts, or none, is taken as the last one and stops
                // load-more.
                binding.boutiqueList.setNoMore(bean.getFontExcellentListByPlatform() == null
                        || bean.getFontExcellentListByPlatform().size() < 20);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMsg) {
                loading = false;
                binding.boutiqueList.refreshComplete();
                binding.boutiqueList.loadMoreComplete();
                ToastUtil.showRes(R.string.network_bad);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the two back buttons use this listener, so any click here closes the screen.
        finish();
    }

    private static class FontHolder extends RecyclerView.ViewHolder {
        final FontItemBaseBinding itemBinding;

        FontHolder(FontItemBaseBinding itemBinding) {
            super(itemBinding.getRoot());
            this.itemBinding = itemBinding;
        }
    }

    private final RecyclerView.Adapter<FontHolder> adapter = new RecyclerView.Adapter<FontHolder>() {
        @Override
        public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FontItemBaseBinding itemBinding = new FontItemBindingImpl(null,
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_boutique_font, parent, false));
            itemBinding.setPresenter(iconProvider);
            return new FontHolder(itemBinding);
        }

        @Override
        public void onBindViewHolder(FontHolder holder, int position) {
            final FontItem item = items.get(position);
            holder.itemBinding.setFontItem(item);
            // Applies the new item at once, so a recycled row does not show the previous font for
            // a frame.
            holder.itemBinding.executePendingBindings();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isRapidClick()) return;
                    FontDetailActivity.launch(ActivityBoutiqueList.this, item.fontId, item.fontName, item.userId, item.userName, 0, "");
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    };
}

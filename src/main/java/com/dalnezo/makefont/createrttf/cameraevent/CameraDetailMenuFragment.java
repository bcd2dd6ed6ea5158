/*
 * Shows a page-number grid for the hosting detail activity and lets the user jump to a page. It
 * reads the page list and current page straight from ActivityPersonalFontCreateActiveDetailNew,
 * which must be the host, since every access casts getActivity to it. A tap highlights the cell
 * and then tells the activity to switch pages and refresh. The activity in turn calls updateGrid
 * and refreshSelection to push its changes back into the grid.
 */
package com.dalnezo.makefont.createrttf.cameraevent;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.dalnezo.makefont.R;
import com.dalnezo.makefont.createrttf.camera.model.CameraPageItem;

import java.util.ArrayList;

public class CameraDetailMenuFragment extends Fragment {
    private GridView contentGrid;
    private RadioButton primaryRadio;
    private ImageView primaryIcon;


    private PageGridAdapter gridAdapter;

    public ArrayList<CameraPageItem> pageItems;

    private String title;
    /**
     * Cached in onCreateView; the click handler relies on it being set.
     */
    private ActivityPersonalFontCreateActiveDetailNew activity;

    public void setPageItems(ArrayList<CameraPageItem> pageItems) {
        this.pageItems = pageItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_camera_detail_menu_active, null);

        activity = (ActivityPersonalFontCreateActiveDetailNew) getActivity();

        initViews(root);
        updateGrid();
        return root;
    }

    private void initViews(View root) {
        primaryRadio = (RadioButton) root.findViewById(R.id.menu_primary_rb);
        // setTitle may have stored a title before the view existed; it is applied here.
        primaryRadio.setText(title);
        primaryIcon = (ImageView) root.findViewById(R.id.menu_primary_iv);
        contentGrid = (GridView) root.findViewById(R.id.camera_detail_menu_content_active_gv);
        contentGrid.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        contentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                if(gridAdapter != null) {
                    gridAdapter.setSelectedPosition(position);
                }

                contentGrid.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.setCurrentPage(position);
                        activity.refreshPager(false);
                    }
                }, -100);

            }
        });
    }


    /**
     * Re-reads pageList from the activity on every call. The adapter is built only once, with
     * selection 0, mode 1 and a count equal to the list size at that moment, so later calls redraw
     * cells but never change how many are shown. Any exception, such as a null list or a call
     * before onCreateView, is printed and ignored.
     */
    public void updateGrid(){
        pageItems = ((ActivityPersonalFontCreateActiveDetailNew) getActivity()).pageList;
        try {
            if (primaryRadio != null) {
                primaryRadio.setChecked(true);
            }

            if(gridAdapter == null) {
                gridAdapter = new PageGridAdapter(0, getActivity(), pageItems.size(), 1, pageItems);
                contentGrid.setAdapter(gridAdapter);
            }else{
                gridAdapter.notifyDataSetChanged();
            }

            primaryRadio.setEnabled(true);

        }catch (Exception e){
            e.printStackTrace();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Syncs the grid with the activity's current page: the grid scrolls to that page, and after
     * receiving the latest page list the adapter marks it as the highlighted cell.
     */
    public void refreshSelection(){
        try {
            pageItems = ((ActivityPersonalFontCreateActiveDetailNew) getActivity()).pageList;
            int current = ((ActivityPersonalFontCreateActiveDetailNew) getActivity()).getCurrentPage();
            if(contentGrid != null) {
                contentGrid.setSelection(current);
            }
            if(gridAdapter != null){
                gridAdapter.setPageItems(pageItems);
                gridAdapter.setSelectedPosition(current);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Null or empty titles are ignored, which leaves the previous title shown.
     */
    public void setTitle(String title){
        if(title != null && title.length() > 0){
            this.title = title;
            if(primaryRadio != null){
                primaryRadio.setText(title);
            }
        }
    }
}

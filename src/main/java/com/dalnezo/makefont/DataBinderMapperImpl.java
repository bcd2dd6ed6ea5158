/*
 * Turns an inflated layout into its binding object. getDataBinder first maps the resource id to a
 * small local constant, then checks the root view's tag and builds the matching binding class.
 * getLayoutId goes the other way, from tag string to resource id, and convertBrIdToString names a
 * variable id. The tables must agree: each layout needs an entry in INTERNAL_LAYOUT_ID_LOOKUP, a
 * switch case and an InnerLayoutIdLookup tag.
 */
package com.dalnezo.makefont;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.dalnezo.makefont.databinding.AvatarBindingImpl;
import com.dalnezo.makefont.databinding.BoutiqueBindingImpl;
import com.dalnezo.makefont.databinding.ExceptionTitleBindingImpl;
import com.dalnezo.makefont.databinding.FavourFansItemBinding;
import com.dalnezo.makefont.databinding.FavouriteListBindingImpl;
import com.dalnezo.makefont.databinding.FontItemBindingImpl;

import java.util.HashMap;

/** Written as the data binding compiler would, for the layouts of the hand-kept classes in databinding/. */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout constants start at 1 because SparseIntArray.get returns 0 for a missing key,
   * which getDataBinder treats as not mapped.
   */
  private static final int LAYOUT_ACTIVITYBASELIST = 1;
  private static final int LAYOUT_ACTIVITYBOUTIQUELIST = 2;
  private static final int LAYOUT_ACTIVITYFAVORFANS = 3;
  private static final int LAYOUT_ITEMBOUTIQUEFONT = 4;
  private static final int LAYOUT_ITEMBOUTIQUEHEADER = 5;
  private static final int LAYOUT_ITEMFANSANDFAVORMVVM = 6;

  /**
   * Maps R.layout ids to the constants above; capacity 6, one per layout.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_base_list, LAYOUT_ACTIVITYBASELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_boutique_list, LAYOUT_ACTIVITYBOUTIQUELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_favor_fans, LAYOUT_ACTIVITYFAVORFANS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_boutique_font, LAYOUT_ITEMBOUTIQUEFONT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_boutique_header, LAYOUT_ITEMBOUTIQUEHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_fans_and_favor_mvvm, LAYOUT_ITEMFANSANDFAVORMVVM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Any layout not in the table yields 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      // A missing tag fails hard rather than returning null.
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_ACTIVITYBASELIST: {
          // Only the exact tag ending in _0 is accepted; any other tag throws
          // IllegalArgumentException naming the layout.
          if ("layout/activity_base_list_0".equals(tag)) {
            return new ExceptionTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_base_list is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYBOUTIQUELIST: {
          if ("layout/activity_boutique_list_0".equals(tag)) {
            return new BoutiqueBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_boutique_list is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYFAVORFANS: {
          if ("layout/activity_favor_fans_0".equals(tag)) {
            return new FavouriteListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_favor_fans is invalid. Received: " + tag);
        }
        case LAYOUT_ITEMBOUTIQUEFONT: {
          // For example, item_boutique_font with tag "layout/item_boutique_font_0" gets a
          // FontItemBindingImpl over that view.
          if ("layout/item_boutique_font_0".equals(tag)) {
            return new FontItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_boutique_font is invalid. Received: " + tag);
        }
        case LAYOUT_ITEMBOUTIQUEHEADER: {
          if ("layout/item_boutique_header_0".equals(tag)) {
            return new AvatarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_boutique_header is invalid. Received: " + tag);
        }
        case LAYOUT_ITEMFANSANDFAVORMVVM: {
          if ("layout/item_fans_and_favor_mvvm_0".equals(tag)) {
            return new FavourFansItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_fans_and_favor_mvvm is invalid. Received: " + tag);
        }
      }
    }
    // null means this mapper holds no binding for layoutId.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout here spans several root views, so both paths return null, including for an empty
    // or null array.
    if (views == null || views.length == 0) {
      return null;
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unknown tags, like null ones, map to 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id outside 0 to 3.
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Held in a nested class, so the table is built only when a name is first asked for.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "presenter");
      sKeys.put(2, "fontItem");
      sKeys.put(3, "item");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Keys are the root-view tags; for example, "layout/item_boutique_font_0" gives
     * R.layout.item_boutique_font.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/activity_base_list_0", R.layout.activity_base_list);
      sKeys.put("layout/activity_boutique_list_0", R.layout.activity_boutique_list);
      sKeys.put("layout/activity_favor_fans_0", R.layout.activity_favor_fans);
      sKeys.put("layout/item_boutique_font_0", R.layout.item_boutique_font);
      sKeys.put("layout/item_boutique_header_0", R.layout.item_boutique_header);
      sKeys.put("layout/item_fans_and_favor_mvvm_0", R.layout.item_fans_and_favor_mvvm);
    }
  }
}

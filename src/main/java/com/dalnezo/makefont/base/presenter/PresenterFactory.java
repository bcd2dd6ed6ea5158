package com.dalnezo.makefont.base.presenter;

import com.dalnezo.makefont.base.BaseView;
import com.dalnezo.makefont.base.annotation.BindPresenter;

/** Makes the presenter a view names in its {@link BindPresenter} annotation, or null without one. */
public class PresenterFactory {
    @SuppressWarnings("unchecked")
    public static <P extends BasePresenter> P create(BaseView view) {
        BindPresenter bind = view.getClass().getAnnotation(BindPresenter.class);
        if (bind == null) return null;
        try {
            P presenter = (P) bind.presenter().newInstance();
            presenter.attachView(view);
            return presenter;
        } catch (Exception e) {
            throw new RuntimeException("cannot create presenter of " + view.getClass().getName(), e);
        }
    }
}

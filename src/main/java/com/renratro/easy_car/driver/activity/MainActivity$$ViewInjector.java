/*
 * Binds MainActivity's views and clicks for ButterKnife. inject looks up each id in source, casts
 * the view to the type of the matching field and stores it in the target. It then gives four
 * buttons click listeners that call the target's handler methods, and reset nulls the four view
 * fields but leaves those listeners on their views.
 */
package com.renratro.easy_car.driver.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.baidu.mapapi.map.MapView;
import com.renratro.easy_car.driver.R;

/**
 * T is bounded by MainActivity so inject can write its package-private fields and call its
 * package-private click handlers directly.
 */
public class MainActivity$$ViewInjector<T extends MainActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup is required: a missing id fails here, and the quoted string names the field
        // or method in that failure.
        view = (View) finder.findRequiredView(source, R.id.bmapView, "field 'mMapView'");
        target.mMapView = (MapView) finder.castView(view, R.id.bmapView, "field 'mMapView'");
        view = (View) finder.findRequiredView(source, R.id.container, "field 'mDrawerLayout'");
        target.mDrawerLayout = (DrawerLayout) finder.castView(view, R.id.container, "field 'mDrawerLayout'");
        view = (View) finder.findRequiredView(source, R.id.container_navigation, "field 'mNavigationContainer'");
        // No cast is made here because the field is declared as a plain View.
        target.mNavigationContainer = view;
        view = (View) finder.findRequiredView(source, R.id.text_position, "field 'mNavigationAddreeeTextView'");
        target.mNavigationAddreeeTextView = (TextView) finder.castView(view, R.id.text_position, "field 'mNavigationAddreeeTextView'");
        view = (View) finder.findRequiredView(source, R.id.btn_position, "method 'onPositionClick'");
        // The debouncing listener filters rapid repeat clicks before calling the handler; the
        // clicked view is ignored and the handler takes no arguments.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View view) {
                target.onPositionClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.btn_start_navigation, "method 'onStartNavigationClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View view) {
                target.onStartNavigationClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.btn_zoomout, "method 'zoomOutButtonClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View view) {
                target.zoomOutButtonClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.btn_zoomin, "method 'zoomInButtonClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                android.view.View view) {
                target.zoomInButtonClick();
            }
        });
    }
    /**
     * Drops the activity's view references; it mirrors the four field assignments in inject, so a
     * newly bound field has to be added to both.
     */
    @Override public void reset(T target) {
        target.mMapView = null;
        target.mDrawerLayout = null;
        target.mNavigationContainer = null;
        target.mNavigationAddreeeTextView = null;
    }
}

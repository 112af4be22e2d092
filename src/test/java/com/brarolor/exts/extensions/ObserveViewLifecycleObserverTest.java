/*
 * Checks that ObserveViewLifecycleObserver forwards the events of each view lifecycle of a
 * fragment to the given observer, once it is added to the fragment's own lifecycle. The fragment
 * is added to a live activity, then detached and attached again. The recorded events and owners
 * must show the first view's full run from create to destroy, then the second view's create, start
 * and resume, each reported with the view owner it came from.
 */
package com.brarolor.exts.extensions;

import static androidx.lifecycle.Lifecycle.Event.ON_CREATE;
import static androidx.lifecycle.Lifecycle.Event.ON_DESTROY;
import static androidx.lifecycle.Lifecycle.Event.ON_PAUSE;
import static androidx.lifecycle.Lifecycle.Event.ON_RESUME;
import static androidx.lifecycle.Lifecycle.Event.ON_START;
import static androidx.lifecycle.Lifecycle.Event.ON_STOP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObserveViewLifecycleObserverTest {

    /**
     * Public, static and with a default constructor so the fragment manager can instantiate it.
     * The bare frame gives the fragment a view, and so a view lifecycle owner; a fragment without
     * a view has none to observe.
     */
    public static class ViewFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new FrameLayout(requireContext());
        }
    }

    @Test
    public void attachesTheObserverToEveryViewLifecycleOfTheFragment() {
        FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get()
                .getSupportFragmentManager();
        ViewFragment fragment = new ViewFragment();
        List<LifecycleOwner> owners = new ArrayList<>();
        List<Lifecycle.Event> events = new ArrayList<>();
        ObserveViewLifecycleObserver viewObserver = new ObserveViewLifecycleObserver();
        viewObserver.setFragment(fragment);
        viewObserver.setObserverOwner(fragment);
        viewObserver.setObserver((LifecycleEventObserver) (owner, event) -> {
            owners.add(owner);
            events.add(event);
        });
        // Registered before the commit, so it is already in place when the first view lifecycle is
        // created.
        fragment.getLifecycle().addObserver(viewObserver);

        // commitNow runs the transaction at once, so the fragment and its first view are resumed
        // before the asserts.
        fm.beginTransaction().add(android.R.id.content, fragment).commitNow();
        LifecycleOwner first = fragment.getViewLifecycleOwner();
        assertEquals(Arrays.asList(ON_CREATE, ON_START, ON_RESUME), events);
        assertEquals(Collections.nCopies(3, first), owners);

        // detach destroys the view, attach makes a new one with a new lifecycle owner
        fm.beginTransaction().detach(fragment).commitNow();
        fm.beginTransaction().attach(fragment).commitNow();
        LifecycleOwner second = fragment.getViewLifecycleOwner();
        // A different owner proves the attach built a new view lifecycle, so the last three events
        // must come from the second owner rather than the first.
        assertNotSame(first, second);
        assertEquals(Arrays.asList(ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY,
                ON_CREATE, ON_START, ON_RESUME), events);
        // Six events from the first view owner, through its teardown, then three from the second.
        assertEquals(Arrays.asList(first, first, first, first, first, first, second, second, second),
                owners);
    }
}

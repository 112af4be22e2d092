/*
 * Checks that LifecycleCallbacks, registered on the application with two observers, hands each
 * activity callback to both, the first observer before the second. The observers are dynamic
 * proxies that log their name and the method called. An activity is driven through its whole life,
 * and the log must show each of the seven steps twice, in list order.
 */
package lifecycle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LifecycleCallbacksTest {

    private final List<String> calls = new ArrayList<>();

    /**
     * One handler answers every method of the interface, so no callback needs writing out.
     * Returning null is fine because every forwarded callback is void.
     */
    private ActivityLifecycleCallbacks observer(String name) {
        return (ActivityLifecycleCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    calls.add(name + " " + method.getName());
                    return null;
                });
    }

    @Test
    public void handsEachCallbackToEveryObserverInOrder() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(
                new LifecycleCallbacks(List.of(observer("1"), observer("2"))));
        // setup creates, starts and resumes the activity; the chained calls add pause, stop, save
        // and destroy, matching the seven steps below.
        Robolectric.buildActivity(Activity.class).setup().pause().stop()
                .saveInstanceState(new Bundle()).destroy();

        List<String> expected = new ArrayList<>();
        for (String step : new String[]{"Created", "Started", "Resumed", "Paused", "Stopped",
                "SaveInstanceState", "Destroyed"}) {
            expected.add("1 onActivity" + step);
            expected.add("2 onActivity" + step);
        }
        assertEquals(expected, calls);
    }
}

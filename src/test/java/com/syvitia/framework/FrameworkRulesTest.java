/*
 * Checks several framework rules. A callback holder stops returning callbacks once their owner is
 * released. Preference writes are readable before commit and reach shared preferences after it.
 * The activity stack finishes activities by exact class. The two-button dialog routes each button
 * to its own listener.
 */
package com.syvitia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.freevpn.android.nova.R;
import com.syvitia.app.common.prefs.BasePreferences;
import com.syvitia.app.framework.util.ActivityStack;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.base.mvp.presenter.impl.PresenterImpl;
import com.syvitia.framework.task.callback.BaseCallback;
import com.syvitia.framework.task.manager.impl.CallbackHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameworkRulesTest {

    @Test
    public void aReleasedOwnerDropsItsPendingAndLaterCallbacks() {
        PresenterImpl owner = new PresenterImpl();
        BaseCallback<String> pending = new BaseCallback<String>(owner) {};
        CallbackHolder<String> holder = CallbackHolder.wrap(pending);
        // While the owner is alive, the holder returns the very callback it wrapped.
        assertSame(pending, holder.get());

        owner.release();

        // After release, get() returns null both for the pending callback and for one wrapped
        // later for the same owner.
        assertNull(holder.get());
        assertNull(CallbackHolder.wrap(new BaseCallback<String>(owner) {}).get());
    }

    @Test
    public void preferencesAreReadableAtOnceAndKeepTheirType() {
        BasePreferences prefs = new BasePreferences(RuntimeEnvironment.getApplication(), "FrameworkRulesTest");
        prefs.putInt("count", 3);
        // A value stored through the untyped put is still read back as an int.
        prefs.put("flag", 0);
        prefs.putString("name", "x");

        // These reads happen before commit, so the buffered values must already be visible.
        assertEquals(3, prefs.getInt("count", 0));
        assertEquals(0, prefs.getInt("flag", 9));
        assertEquals("x", prefs.getString("name", null));
        prefs.commit();
        // After commit, the platform's shared preferences file with the same name holds the value.
        assertEquals(3, RuntimeEnvironment.getApplication()
                .getSharedPreferences("FrameworkRulesTest", 0).getInt("count", 0));
    }

    @Test
    public void finishOthersOfClassFinishesOnlyThatExactClassAndFinishAllEmptiesTheStack() {
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        Activity other = Robolectric.buildActivity(OtherActivity.class).create().get();
        ActivityStack.push(first);
        ActivityStack.push(second);
        ActivityStack.push(other);

        // Only `first` is finished. `second` is spared by reference, and `other` is a subclass, so
        // an exact class match leaves it alone.
        ActivityStack.finishOthersOfClass(Activity.class, second);

        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
        assertFalse(other.isFinishing());
        // peek returns the last activity pushed that is still in the stack.
        assertSame(other, ActivityStack.peek());
        ActivityStack.finishAll();
        assertTrue(other.isFinishing());
        assertNull(ActivityStack.peek());
    }

    /**
     * A subclass whose only purpose is to differ from Activity in exact class.
     */
    public static class OtherActivity extends Activity {
    }

    @Test
    public void theTwoButtonDialogCallsTheListenerOfTheButtonTapped() {
        // setup() takes the activity through create, start and resume, so the dialog can be shown
        // on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger tapped = new AtomicInteger();
        DialogInterface.OnClickListener ok = (d, w) -> tapped.set(1);
        DialogInterface.OnClickListener cancel = (d, w) -> tapped.set(2);

        Dialog dialog = DialogUtil.showTwoButtonDialog(activity, "message", "title",
                R.string.common_btn_ok, R.string.index_btn_close, ok, cancel);
        dialog.show();
        // Idling the main looper lets the dialog finish showing before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.dialog_btn_cancel).performClick();

        // Clicking the cancel button id must call the second listener, which sets 2.
        assertEquals(2, tapped.get());
    }
}

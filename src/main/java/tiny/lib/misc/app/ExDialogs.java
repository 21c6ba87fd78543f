package tiny.lib.misc.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.ui.ExActionBarMenu;
import tiny.lib.misc.ui.ExActionBarMenuItem;
import tiny.lib.misc.utils.AIR;
import tiny.lib.misc.utils.ExExecutor;
import tiny.lib.misc.utils.ResourceUtils;
import tiny.lib.misc.utils.StrUtils;

/**
 * Class for managing dialogs
 */
public class ExDialogs {

   /**
    * This is the base class for input checks in edit text dialogs. The dialog sets mEditText and
    * mDialog just before each onValidate call, so showError and getEditText can only be used from
    * then on. Returning false keeps the dialog open.
    */
   public static abstract class OnValidateListener {
      AlertDialog mDialog;
      EditText mEditText;

      protected abstract boolean onValidate(DialogInterface dialog, int which, String inputText);

      /**
       * setError puts the message on the edit box, and requestFocus moves focus there so the
       * message is visible.
       */
      public void showError(CharSequence text) {
         mEditText.setError(text);
         mEditText.requestFocus();
      }

      public void showError(CharSequence text, Drawable icon) {
         mEditText.setError(text, icon);
         mEditText.requestFocus();
      }

      /**
       * The resource is resolved against the dialog's context.
       */
      public void showError(int resid) {
         showError(mDialog.getContext().getString(resid));
      }

      public void showError(int resid, Drawable icon) {
         showError(mDialog.getContext().getString(resid), icon);
      }

      public EditText getEditText() {
         return mEditText;
      }
   }

   /**
    * This validator runs several validators in array order and passes only if all of them pass.
    */
   public static class Validators extends OnValidateListener {
      List<OnValidateListener> mListeners;
      private int mButtonId;

      @NotNull
      static public OnValidateListener create(OnValidateListener ... listeners) {
         return create(0, listeners);
      }

      @NotNull
      static public OnValidateListener create(int buttonId, @Nullable OnValidateListener ... listeners) {
         // With null or no listeners, mListeners stays null and mButtonId stays 0, so the result
         // accepts every button and every input.
         Validators vs = new Validators();
         if (listeners != null && listeners.length > 0) {
            // Arrays.asList is backed by the given array, so later writes to that array are seen
            // here.
            vs.mListeners = Arrays.asList(listeners);
            vs.mButtonId = buttonId;
         }
         return vs;
      }

      @Override
      protected boolean onValidate(DialogInterface dialog, int which, String inputText) {
         // A nonzero buttonId restricts checking to that button, and every other button passes.
         // For example, create(DialogInterface.BUTTON_POSITIVE, v) lets the negative button close
         // the dialog without running v. A buttonId of 0 checks all buttons.
         if (mButtonId != 0 && mButtonId != which)
            return true;
         // created without any listeners: nothing to check
         if (mListeners == null)
            return true;
         boolean res = true;
         // The loop stops at the first validator that returns false, and later validators are not
         // called.
         for (int i = 0, s = mListeners.size(); res && i < s; i++) {
            OnValidateListener listener = mListeners.get(i);
            // Each child validator receives the edit box and dialog so that its showError works.
            listener.mEditText = mEditText;
            listener.mDialog = mDialog;
            res = listener.onValidate(dialog, which, inputText);
         }
         return res;
      }
   }

   /**
    * This is the callback set for wrapWithProgress. run executes on a thread taken from
    * ExExecutor.submitCached. onInitDialog, onStart, onClick, onDone and onCancel run on the UI
    * thread.
    */
   public static abstract class ProgressRunnable {

      public void onInitDialog(ProgressDialog dialog) {

      }

      public void onStart(IProgressWrapper progress) {

      }

      public abstract void run(IProgressWrapper progress) throws Exception;

      /**
       * Method calling when button clicking
       */
      public void onClick(IProgressWrapper progress, int which) {

      }

      /**
       * Method calling when action is finished
       */
      public void onDone(IProgressWrapper progress) {

      }

      /**
       * Override this to learn whether run threw. The default drops the flag and calls
       * onDone(progress).
       */
      public void onDone(IProgressWrapper progress, boolean success) {
         onDone(progress);
      }

      /**
       * The default only interrupts the worker. run stops early only if it checks
       * progress.isInterrupted or reacts to InterruptedException. The thread is null until the
       * worker has recorded it.
       */
      public void onCancel(@NotNull IProgressWrapper progress) {
         if (progress.getExecutionThread() != null)
            progress.getExecutionThread().interrupt();
      }
   }

   public static interface IProgressWrapper {
      public void setMax(int max);

      public void setProgress(int progress);

      public void setIndeterminate(boolean indeterminate);

      public void setMessage(String message);

      public void show();

      public void dismiss();

      public boolean isShowing();

      public void setCancelable(boolean cancel);

      public void setButton(int which, CharSequence text);

      public Thread getExecutionThread();

      public void post(Runnable runnable);

      public void postDelayed(Runnable runnable, long delayMillis);

      public Dialog getDialog();

      public void incProgress(int value);

      public boolean isInterrupted();
   }

   /**
    * This is the progress handle passed to ProgressRunnable. Its setters post to the UI handler,
    * so run may call them from the worker thread, and the updates are applied in the order they
    * were sent. isShowing, getDialog and getExecutionThread read state directly without posting.
    */
   private static class StandardDialogWrapper implements IProgressWrapper, Handler.Callback, DialogInterface.OnClickListener {

      public static final int MSG_SET_MAX = 1;
      public static final int MSG_SET_PROGRESS = 2;
      public static final int MSG_SET_INDETERMINATE = 3;
      public static final int MSG_SET_MESSAGE = 4;
      public static final int MSG_SHOW = 5;
      public static final int MSG_HIDE = 6;
      public static final int MSG_SET_CANCELABLE = 7;
      public static final int MSG_INC_PROGRESS = 8;
      public static final int MSG_SET_BUTTON = 9;

      Handler mHandler;
      private ProgressDialog mDialog;
      private ProgressRunnable mAction;
      private boolean mUserControl;
      private boolean mCanceledNotified;
      private boolean mActionDone;
      /**
       * This field is volatile because the worker thread writes it while the UI thread reads it
       * when cancelling.
       */
      private volatile Thread ourThread;

      public StandardDialogWrapper(ProgressDialog dialog, ProgressRunnable action) {
         mDialog = dialog;
         mHandler = ExExecutor.obtainUiHandler(this);
         mAction = action;
      }

      public StandardDialogWrapper(ProgressDialog dialog, ProgressRunnable action, boolean userControl) {
         mUserControl = userControl;
         mDialog = dialog;
         mHandler = ExExecutor.obtainUiHandler(this);
         mAction = action;
      }

      @Override
      public void setMax(int max) {
         mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_MAX, max, 0));
      }

      @Override
      public void setProgress(int progress) {
         mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_PROGRESS, progress, 0));

      }

      @Override
      public void incProgress(int value) {
         mHandler.sendMessage(mHandler.obtainMessage(MSG_INC_PROGRESS, value, 0));
      }

      @Override
      public void setIndeterminate(boolean indeterminate) {
         // Booleans travel in arg1 as 1 or 0, because a Message carries only two ints and an
         // object.
         mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_INDETERMINATE, indeterminate ? 1 : 0, 0));
      }

      @Override
      public void setMessage(String message) {
         mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_MESSAGE, message));
      }

      @Override
      public void show() {
         mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW));
      }

      public void dismiss() {
         mHandler.sendMessage(mHandler.obtainMessage(MSG_HIDE));
      }

      @Override
      public boolean isShowing() {
         return mDialog.isShowing();
      }

      @Override
      public void setCancelable(boolean cancel) {
         mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_CANCELABLE, cancel ? 1 : 0, 0));
      }

      @Override
      public void setButton(int which, CharSequence text) {
         // On the UI thread the button is set at once, so a button added in onInitDialog exists
         // before dlg.show. From other threads the call is posted.
         if (ExFactory.isOnUiThread())
            handleMessage(MSG_SET_BUTTON, which, 0, text);
         else
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_BUTTON, which, 0, text));
      }

      @Override
      public Thread getExecutionThread() {
         return ourThread;
      }

      @Override
      public void post(Runnable runnable) {
         mHandler.post(runnable);
      }

      @Override
      public void postDelayed(Runnable runnable, long delayMillis) {
         mHandler.postDelayed(runnable, delayMillis);
      }

      @Override
      public Dialog getDialog() {
         return mDialog;
      }

      void setExecutionThread(Thread currentThread) {
         ourThread = currentThread;
      }

      @Override
      public boolean isInterrupted() {
         return ourThread != null ? ourThread.isInterrupted() : false;
      }

      /**
       * Each dialog call is wrapped so that a failing update is dropped rather than thrown on the
       * UI thread. The method returns true, so every message counts as handled, including unknown
       * codes.
       */
      private boolean handleMessage(int msg, int arg1, int arg2, Object obj) {
         switch (msg) {
         case MSG_SET_MAX:
            try {
               mDialog.setMax(arg1);
            } catch (Exception e) {}
            break;
         case MSG_SET_PROGRESS:
            try {
               mDialog.setProgress(arg1);
            } catch (Exception e) {}
            break;
         case MSG_INC_PROGRESS:
            try {
               mDialog.incrementProgressBy(arg1);
            } catch (Exception e) {}
            break;
         case MSG_SET_INDETERMINATE:
            try {
               if (arg1 != 0)
                  mDialog.setIndeterminate(true);
               else
                  mDialog.setIndeterminate(false);
            } catch (Exception e) {}
            break;
         case MSG_SET_MESSAGE:
            try {
               mDialog.setMessage((String) obj);
            } catch (Exception e) {}
            break;
         case MSG_SHOW:
            try {
               mDialog.show();
            } catch (Exception e) {}
            break;
         case MSG_HIDE:
            try {
               mDialog.dismiss();
            } catch (Exception e) {}
            break;
         case MSG_SET_CANCELABLE:
            try {
               mDialog.setCancelable(arg1 != 0);
            } catch (Exception e) {}
            break;
         case MSG_SET_BUTTON:
            try {
               // Buttons added through the wrapper report clicks to the wrapper itself, which
               // forwards them with the button id to ProgressRunnable.onClick.
               mDialog.setButton(arg1, (CharSequence) obj, this);
            } catch (Exception e) {}
            break;
         }
         return true;
      }

      @Override
      public boolean handleMessage(@NotNull Message msg) {
         return handleMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
      }

      @Override
      public void onClick(DialogInterface dialog, int which) {
         mAction.onClick(this, which);
      }
   }

   /**
    * Shows empty {@link ProgressDialog} and runs user action in background.<br/>
    * <i>Note:</i> action's run method is called in background, other callbacks in UI thread
    * 
    * @param messageResId Dialog's message resource id of message that will shown
    * @param indeterminate Is dialog indeterminate
    * @param action Action will executing inside Dialog
    */
   public static void wrapWithProgress(int titleResId, int messageResId, boolean indeterminate, @NotNull ProgressRunnable action) {
      // This variant uses no delay and makes the dialog non-cancelable.
      wrapWithProgress(titleResId, messageResId, indeterminate, action, 0, false);
   }

   /**
    * Shows empty {@link ProgressDialog} and runs user action in background.
    * 
    * <i>Note:</i> action's run method is called in background, other callbacks in UI thread
    * 
    * @param messageResId Dialog's message resource id of message that will shown
    * @param indeterminate Is dialog indeterminate
    * @param progressDelayMs Delay timeout when dialog receiving visible state
    * @param showButtons Is dialog cancelable
    * @param action Action will executing inside Dialog
    */
   public static void wrapWithProgress(int titleResId, int messageResId, boolean indeterminate, @NotNull ProgressRunnable action,
         long progressDelayMs, boolean showButtons) {
      // A resource id of 0 gives a null title or message.
      wrapWithProgress(getStringNullable(titleResId), getStringNullable(messageResId), indeterminate, action, progressDelayMs, showButtons);
   }

   /**
    * Shows empty {@link ProgressDialog} and runs user action in background.
    * 
    * <i>Note:</i> action's run method is called in background, other callbacks in UI thread
    * 
    * @param message Dialog's message that will shown
    * @param indeterminate Is dialog indeterminate
    * @param progressDelayMs Delay timeout when dialog receiving visible state
    * @param showButtons Is dialog cancelable
    * @param action Action will executing inside Dialog
    */
   public static void wrapWithProgress(@Nullable CharSequence title, @Nullable CharSequence message, boolean indeterminate, @NotNull final ProgressRunnable action,
         final long progressDelayMs, final boolean showButtons) {
      // A null title or message stays null, and the dialog shows no text for it.
      final ProgressDialog dlg = createProgressDialog(title != null ? title.toString() : null, message != null ? message.toString() : null, indeterminate,
            showButtons);
      // Determinate progress uses the horizontal style, because the default spinner style shows no
      // value.
      if (!indeterminate)
         dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

      final StandardDialogWrapper wrapper = new StandardDialogWrapper(dlg, action);

      dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

         @Override
         public void onCancel(DialogInterface dialog) {
            // The cancel and dismiss listeners share mCanceledNotified. A user cancel is always
            // followed by a dismiss, and this flag makes the action's onCancel run at most once.
            if (wrapper.mCanceledNotified)
               return;
            wrapper.mCanceledNotified = true;
            action.onCancel(wrapper);
         }
      });

      dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

         @Override
         public void onDismiss(DialogInterface dialog) {
            // mActionDone is set on the worker before the final dismiss is posted, so the
            // dismissal that ends a finished action is not reported as a cancel. Any earlier
            // dismissal is reported.
            if (wrapper.mActionDone)
               return;
            if (wrapper.mCanceledNotified)
               return;
            wrapper.mCanceledNotified = true;
            action.onCancel(wrapper);
         }
      });

      ExExecutor.submitCached(new Runnable() {
         @Override
         public void run() {
            // The thread is recorded first so that the default onCancel can interrupt it, and so
            // isInterrupted reflects it for the whole of run.
            wrapper.setExecutionThread(Thread.currentThread());
            final Runnable showDialogRunnable = new Runnable() {

               @Override
               public void run() {
                  try {
                     action.onInitDialog(dlg);
                  } catch (Exception e) {
                  }
                  try {
                     dlg.show();
                  } catch (Exception e) {
                  }
               }
            };

            ExFactory.runOnUiThread(new Runnable() {

               @Override
               public void run() {
                  // With no delay the dialog is shown before onStart runs. With a delay, onStart
                  // runs first, and the dialog appears only when the delayed runnable fires.
                  if (progressDelayMs <= 0)
                     showDialogRunnable.run();

                  action.onStart(wrapper);
               }
            });

            // The delayed show is scheduled from the worker thread, right after the onStart
            // runnable is handed to the UI thread.
            if (progressDelayMs > 0) {
               ExFactory.runOnUiThreadDelayed(showDialogRunnable, progressDelayMs);
            }

            // An exception from run is logged and reported to onDone as success false; it is never
            // rethrown.
            boolean isSuccess = false;
            try {
               action.run(wrapper);
               isSuccess = true;
            } catch (Exception e) {
               L.e("Utils.wrapWithProgress()", e);
            }
            // This must be set before the dismiss below is posted; see the dismiss listener.
            wrapper.mActionDone = true;

            final boolean succeeded = isSuccess;
            ExFactory.runOnUiThread(new Runnable() {

               @Override
               public void run() {
                  // This drops a pending delayed show so that a quick action never opens its
                  // dialog after it has ended. For example, with a 500 ms delay and an action that
                  // finishes after 100 ms, nothing is shown.
                  if (progressDelayMs > 0)
                     ExFactory.removeCallback(showDialogRunnable);

                  try {
                     dlg.dismiss();
                  } catch (Exception e) {
                  }
                  // onDone still runs after a user cancel, with success depending only on whether
                  // run threw. Only BadTokenException from onDone is ignored; anything else
                  // propagates on the UI thread.
                  try {
                     action.onDone(wrapper, succeeded);
                  } catch (WindowManager.BadTokenException e) {
                  }
               }
            });
         }
      });
   }

   private static int appNameResId;
   private static int closeTextResId;

   /**
    * 0 means the id has not been looked up yet, so a lookup that yields 0 is repeated on every
    * call.
    */
   protected static int getAppNameResId() {
      if (appNameResId != 0)
         return appNameResId;
      appNameResId = ResourceUtils.getNamedResourceId(ExFactory.getContext(), "string", "app_name");
      return appNameResId;
   }

   protected static int getCloseTextResId() {
      if (closeTextResId != 0)
         return closeTextResId;
      closeTextResId = ResourceUtils.getNamedResourceId(ExFactory.getContext(), "string", "close");
      return closeTextResId;
   }

   @Nullable
   protected static String getStringNullable(int resId) {
      // A resource id of 0 yields null, which lets callers pass 0 for "no title" or "no message".
      // Strings are resolved against mContext, not against the activity.
      return resId != 0 ? mContext.getString(resId) : null;
   }

   /**
    * The context is captured once, when the class is initialised.
    */
   protected static Context mContext = ExFactory.getContext();

   protected static Resources getResources() {
      return mContext.getResources();
   }

   protected static Reference<Activity> mActivityRef;

   /**
    * Set activity for dialogs context
    * 
    * @param activity
    */
   public static void setActivity(Activity activity) {
      // Only a weak reference is held, so the activity is not kept alive. Dialog builders get a
      // null context once it has been collected.
      mActivityRef = new WeakReference<Activity>(activity);
   }

   /**
    * Get activity of dialogs context
    * 
    * @return
    */
   public static Activity getActivity() {
      // Returns null if no activity was set or the activity has been collected.
      return mActivityRef != null ? mActivityRef.get() : null;
   }

   /**
    * Displays dialog with error message, performs specified callback when clicks Close button
    * 
    * @param message Error message
    * @param listener The {@link AlertDialog.OnClickListener} action to perform when clicks Close button
    */
   public static void showError(@NotNull String message, @Nullable DialogInterface.OnClickListener listener) {
      // The Close label comes from the string resource named "close", and its clicks reach
      // listener as BUTTON_POSITIVE.
      createAlertDialog(message, listener, getCloseTextResId()).show();
   }

   /**
    * Displays dialog with error message, performs specified callback when clicks Close button
    * 
    * @param messageResId Resource id of error message
    * @param listener The {@link AlertDialog.OnClickListener} action to perform when clicks Close button
    */
   public static void showError(int messageResId, @Nullable DialogInterface.OnClickListener listener) {
      // The message is resolved through the registered activity, so one must have been set.
      showError(getActivity().getString(messageResId), listener);
   }

   /**
    * Creates alert dialog with title and message
    * 
    * @param title Dialog title
    * @param message Dialog message
    * @param showButtons Is dialog cancelable
    */
   protected static @NotNull AlertDialog prepareAlertDialog(String title, String message, boolean showButtons) {
      // The dialog is built on the registered activity. showButtons becomes the cancelable flag.
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(title).setMessage(message).setCancelable(showButtons);
      return builder.create();
   }

   public static @NotNull AlertDialog createAlertDialog(int messageResId, @Nullable DialogInterface.OnClickListener listener,
         int... objects) {
      return createAlertDialog(getAppNameResId(), messageResId, true, listener, objects);
   }

   public static @NotNull AlertDialog createAlertDialog(String message, @Nullable DialogInterface.OnClickListener listener,
         int... objects) {
      return createAlertDialog(getStringNullable(getAppNameResId()), message, true, listener, objects);
   }

   public static @NotNull AlertDialog createAlertDialog(int titleResId, int messageResId,
         @Nullable DialogInterface.OnClickListener listener, int... objects) {
      return createAlertDialog(getStringNullable(titleResId), getStringNullable(messageResId), true, listener,
            objects);
   }

   /**
    * Button ids are positional: the first is positive, the second negative and the third neutral.
    * Entries beyond three are ignored, and an empty array gives no buttons. All buttons share
    * listener, so tell them apart by which.
    */
   public static @NotNull AlertDialog.Builder createAlertDialogBuilder(String title, String message, boolean showButtons,
         @Nullable DialogInterface.OnClickListener listener, @NotNull int... objects) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
            .setCancelable(showButtons);
      if (objects.length > 0)
         builder.setPositiveButton(objects[0], listener);
      if (objects.length > 1)
         builder.setNegativeButton(objects[1], listener);
      if (objects.length > 2)
         builder.setNeutralButton(objects[2], listener);
      return builder;
   }

   /**
    * Creates dialog with question message, performs specified callback when clicks
    * Ok/Cancel/OtherButton button
    * 
    * @param title Dialog title
    * @param message Dialog message
    * @param showButtons Is dialog cancelable
    * @param listener The {@link AlertDialog.OnClickListener} action to perform when clicks Ok/Cancel/OtherButton
    *           button
    */
   public static @NotNull AlertDialog createAlertDialog(String title, String message, boolean showButtons,
         @Nullable DialogInterface.OnClickListener listener, @NotNull int... objects) {
      return createAlertDialogBuilder(title, message, showButtons, listener, objects).create();
   }

   /**
    * The rules are the same as for the int variant, but the labels are given as text.
    */
   public static @NotNull AlertDialog.Builder createAlertDialogBuilder(String title, String message, boolean showButtons,
         @Nullable DialogInterface.OnClickListener listener, @NotNull String... objects) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
            .setCancelable(showButtons);
      if (objects.length > 0)
         builder.setPositiveButton(objects[0], listener);
      if (objects.length > 1)
         builder.setNegativeButton(objects[1], listener);
      if (objects.length > 2)
         builder.setNeutralButton(objects[2], listener);
      return builder;
   }

   /**
    * Creates dialog with question message, performs specified callback when clicks
    * Yes/Cancel/OtherButton button
    * 
    * @param title Dialog title
    * @param message Dialog message
    * @param showButtons Is dialog cancelable
    * @param listener The {@link AlertDialog.OnClickListener} action to perform when clicks Yes/Cancel/OtherButton
    *           button
    */
   public static @NotNull AlertDialog createAlertDialog(String title, String message, boolean showButtons,
         @Nullable DialogInterface.OnClickListener listener, @NotNull String... objects) {
      return createAlertDialogBuilder(title, message, showButtons, listener, objects).create();
   }

   /**
    * Creates dialog with question message, performs specified callback when clicks Ok/Cancel button
    * 
    * @param messageResId Resource id of dialog message
    * @param view Dialog view
    * @param listener The {@link OnClickListener} action to perform when clicks Ok/Cancel button
    */
   public static @NotNull AlertDialog createAlertDialog(int messageResId, View view,
         @Nullable OnClickListener listener, int... objects) {
      return createAlertDialog(getStringNullable(getAppNameResId()), getStringNullable(messageResId), true, view,
            listener, objects);
   }

   /**
    * Creates dialog with question message, performs specified callback when clicks Ok/Cancel button
    * 
    * @param titleResId Resource id of dialog title
    * @param messageResId Resource id of dialog message
    * @param view Dialog view
    * @param listener The {@link OnClickListener} action to perform when clicks Ok/Cancel button
    */
   public static @NotNull AlertDialog createAlertDialog(int titleResId, int messageResId, View view,
         @Nullable OnClickListener listener, int... objects) {
      return createAlertDialog(getStringNullable(titleResId), getStringNullable(messageResId), true, view, listener,
            objects);
   }

   /**
    * Creates dialog with question message, performs specified callback when clicks Ok/Cancel button
    * 
    * @param message Dialog message
    * @param view Dialog view
    * @param listener The {@link OnClickListener} action to perform when clicks Ok/Cancel button
    */
   public static @NotNull AlertDialog createAlertDialog(String message, View view, @Nullable OnClickListener listener,
         int... objects) {
      return createAlertDialog(getStringNullable(getAppNameResId()), message, true, view, listener, objects);
   }

   /**
    * Creates dialog with question message, performs specified callback when clicks Ok/Cancel button
    * 
    * @param title Dialog title
    * @param message Dialog message
    * @param view Dialog view
    * @param listener The {@link OnClickListener} action to perform when clicks Ok/Cancel button
    */
   public static @NotNull AlertDialog createAlertDialog(String title, String message, View view,
         @Nullable OnClickListener listener, int... objects) {
      return createAlertDialog(title, message, true, view, listener, objects);
   }

   /**
    * Creates dialog with question message, performs specified callback when clicks Ok/Cancel button
    * 
    * @param title Dialog title
    * @param message Dialog message
    * @param view Dialog view
    * @param listener The {@link OnClickListener} action to perform when clicks Ok/Cancel button
    */
   public static @NotNull AlertDialog createAlertDialog(String title, String message, View view,
         @Nullable OnClickListener listener, String... objects) {
      return createAlertDialog(title, message, true, view, listener, objects);
   }

   public static @NotNull AlertDialog createAlertDialog(final @NotNull AlertDialog dlg, View view,
         @Nullable final OnClickListener listener, @NotNull int... objects) {
      // All three buttons share this wrapper, which adds the view registered for the clicked
      // dialog.
      DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

         @Override
         public void onClick(@NotNull DialogInterface dialog, int which) {
            // The view is fetched and removed on the first button click, so later clicks on the
            // same dialog receive a null view.
            View customView = customViews.get(dialog);
            customViews.remove(dialog);
            if (listener != null)
               listener.onClick(dialog, which, customView);
         }
      };
      dlg.setView(view);

      // Ids are resolved through getStringNullable, so an id of 0 gives a null label.
      if (objects.length > 0)
         dlg.setButton(DialogInterface.BUTTON_POSITIVE, getStringNullable(objects[0]), buttonListener);
      if (objects.length > 1)
         dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getStringNullable(objects[1]), buttonListener);
      if (objects.length > 2)
         dlg.setButton(DialogInterface.BUTTON_NEUTRAL, getStringNullable(objects[2]), buttonListener);
      // The view is stored with the dialog instance as the key, which lets the shared click
      // wrapper find it.
      customViews.put(dlg, view);
      dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

         @Override
         public void onDismiss(DialogInterface dialog) {
            customViews.remove(dialog);
         }
      });
      return dlg;
   }

   public static @NotNull AlertDialog createAlertDialog(final @NotNull AlertDialog dlg, View view,
         @Nullable final OnClickListener listener, @NotNull String... objects) {
      DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

         @Override
         public void onClick(@NotNull DialogInterface dialog, int which) {
            View customView = customViews.get(dialog);
            customViews.remove(dialog);
            if (listener != null)
               listener.onClick(dialog, which, customView);
         }
      };
      dlg.setView(view);

      if (objects.length > 0)
         dlg.setButton(DialogInterface.BUTTON_POSITIVE, objects[0], buttonListener);
      if (objects.length > 1)
         dlg.setButton(DialogInterface.BUTTON_NEGATIVE, objects[1], buttonListener);
      if (objects.length > 2)
         dlg.setButton(DialogInterface.BUTTON_NEUTRAL, objects[2], buttonListener);
      customViews.put(dlg, view);
      dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

         @Override
         public void onDismiss(DialogInterface dialog) {
            customViews.remove(dialog);
         }
      });
      return dlg;
   }

   /**
    * This static map is keyed by dialog instance and holds each custom view until the first button
    * click on that dialog or until it is dismissed.
    */
   @NotNull
   private static HashMap<DialogInterface, View> customViews = new HashMap<DialogInterface, View>();

   /**
    * Creates dialog with question message, performs specified callback when clicks Ok/Cancel/OtherButton button
    * 
    * @param title Dialog title
    * @param message Dialog message
    * @param showButtons Is dialog cancelable
    * @param view Dialog view
    * @param listener The {@link OnClickListener} action to perform when clicks Ok/Cancel/OtherButton
    *           button
    */
   public static @NotNull AlertDialog createAlertDialog(String title, String message, boolean showButtons, View view,
         @Nullable OnClickListener listener, int... objects) {
      return createAlertDialog(prepareAlertDialog(title, message, showButtons), view, listener, objects);
   }

   /**
    * Creates dialog with question message, performs specified callback when clicks Ok/Cancel/OtherButton button
    * 
    * @param title Dialog title
    * @param message Dialog message
    * @param showButtons Is dialog cancelable
    * @param view Dialog view
    * @param listener The {@link OnClickListener} action to perform when clicks Ok/Cancel/OtherButton
    *           button
    */
   public static @NotNull AlertDialog createAlertDialog(String title, String message, boolean showButtons, View view,
         @Nullable OnClickListener listener, String... objects) {
      return createAlertDialog(prepareAlertDialog(title, message, showButtons), view, listener, objects);
   }

   /**
    * Creates dialog with question message, performs specified callback when clicks Ok/Cancel/OtherButton button
    * 
    * @param titleResId Resource id of dialog title
    * @param messageResId Resource id of dialog message
    * @param showButtons Is dialog cancelable
    * @param listener The {@link AlertDialog.OnClickListener} action to perform when clicks Ok/Cancel/OtherButton
    *           button
    */
   public static @NotNull AlertDialog createAlertDialog(int titleResId, int messageResId, boolean showButtons,
         @Nullable DialogInterface.OnClickListener listener, int... objects) {
      return createAlertDialog(getStringNullable(titleResId), getStringNullable(messageResId), showButtons, listener,
            objects);
   }

   /**
    * Creates dialog with question message, performs specified callback when clicks OK/Cancel button
    * 
    * @param titleResId Resource id of dialog title
    * @param messageResId Resource id of dialog message
    * @param text Text that will set to edit box
    * @param hintResId Resource id of hint for dialog's edit text
    * @param listener The {@link OnTextClickListener} action to perform when clicks OK/Cancel button
    */
   public static @NotNull AlertDialog createEditTextDialog(int titleResId, int messageResId, String text, int hintResId,
         OnTextClickListener listener, int... objects) {
      return createEditTextDialog(getStringNullable(titleResId), getStringNullable(messageResId), text,
            getStringNullable(hintResId), true, listener, objects);
   }

   /**
    * Creates dialog with question message, performs specified callback when clicks OK/Cancel button
    * 
    * @param titleResId Resource id of dialog title
    * @param messageResId Resource id of dialog message
    * @param textResId Resource id of text that will set to edit box
    * @param hintResId Resource id of hint for dialog's edit text
    * @param listener The {@link OnTextClickListener} action to perform when clicks OK/Cancel button
    */
   public static @NotNull AlertDialog createEditTextDialog(int titleResId, int messageResId, int textResId,
         int hintResId, @Nullable OnTextClickListener listener, int... objects) {
      return createEditTextDialog(getStringNullable(titleResId), getStringNullable(messageResId),
            getStringNullable(textResId), getStringNullable(hintResId), true, listener, objects);
   }

   /**
    * Creates dialog with question message, performs specified callback when clicks OK/Cancel button
    * 
    * @param titleResId Resource id of dialog title
    * @param messageResId Resource id of dialog message
    * @param text Text that will set to edit box
    * @param hintResId Resource id of hint for dialog's edit text
    * @param showButtons Is dialog cancelable
    * @param listener The {@link OnTextClickListener} action to perform when clicks OK/Cancel button
    */
   public static @NotNull AlertDialog createEditTextDialog(int titleResId, int messageResId, String text, int hintResId,
         boolean showButtons, OnTextClickListener listener, int... objects) {
      return createEditTextDialog(getStringNullable(titleResId), getStringNullable(messageResId), text,
            getStringNullable(hintResId), showButtons, listener, objects);
   }

   /**
    * Creates dialog with question message, performs specified callback when clicks OK/Cancel button
    * 
    * @param titleResId Resource id of dialog title
    * @param messageResId Resource id of dialog message
    * @param textResId Resource id of text that will set to edit box
    * @param hintResId Resource id of hint for dialog's edit text
    * @param showButtons Is dialog cancelable
    * @param listener The {@link OnTextClickListener} action to perform when clicks OK/Cancel button
    */
   public static @NotNull AlertDialog createEditTextDialog(int titleResId, int messageResId, int textResId,
         int hintResId, boolean showButtons, @Nullable OnTextClickListener listener, int... objects) {
      return createEditTextDialog(getStringNullable(titleResId), getStringNullable(messageResId),
            getStringNullable(textResId), getStringNullable(hintResId), showButtons, listener, objects);
   }

   /**
    * Creates dialog with question message, performs specified callback when clicks OK/Cancel button
    * 
    * @param title Dialog title
    * @param message Dialog message
    * @param text Text that will set to edit box
    * @param hint Hint for dialog's edit text
    * @param showButtons Is dialog cancelable
    * @param lis The {@link OnTextClickListener} action to perform when clicks OK/Cancel button
    */
   public static @NotNull AlertDialog createEditTextDialog(String title, @Nullable String message,
         @Nullable String text, @Nullable String hint, boolean showButtons, final @Nullable OnTextClickListener lis,
         int... objects) {
      Context ctx = getActivity();
      LinearLayout ll = new LinearLayout(ctx);
      ll.setPadding(7, 7, 7, 7);
      ll.setGravity(Gravity.CENTER);
      final EditText edit = new EditText(ctx);

      edit.setInputType(InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE | InputType.TYPE_CLASS_TEXT);
      ll.addView(edit, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
      if (!StrUtils.isNullOrEmpty(text))
         edit.setText(text);
      if (!StrUtils.isNullOrEmpty(hint))
         edit.setHint(hint);
      // The text is read from the box at click time. A null lis turns clicks into no-ops.
      return createAlertDialog(title, message, showButtons, ll, new OnClickListener() {

         @Override
         public void onClick(@NotNull DialogInterface dialog, int which, View view) {
            if (lis != null)
               lis.onClick(dialog, which, edit.getText() != null ? edit.getText().toString() : null);
         }
      }, objects);
   }

   /**
    * Creates dialog with question message, performs specified callback when clicks OK/Cancel button
    * 
    * @param title Dialog title
    * @param message Dialog message
    * @param listener A validator will called when user clicking button
    * @param forInteger Dialog's edit text will allow only integer value when user inputs text
    * @param showButtons Is dialog cancelable
    * @param inputType Input type of dialog's edit text
    * @param listener2 The {@link OnTextClickListener} action to perform when clicks OK/Cancel button
    */
   public static @NotNull AlertDialog createEditTextDialog(@Nullable String title, @Nullable String message,
         @Nullable OnValidateListener listener, boolean forInteger, boolean showButtons, int inputType,
         @Nullable OnTextClickListener listener2, int... objects) {
      // This variant starts empty with no hint and clears the box when validation fails.
      return createEditTextDialog(title, message, null, null, listener, true, forInteger, showButtons,
            inputType, listener2, objects);
   }

   /**
    * Creates dialog with password-type edit box, performs specified callback when clicks OK/Cancel button.
    * 
    * @param title Dialog title
    * @param message Dialog message
    * @param listener A validator will called when user clicking button
    * @param forInteger Dialog's edit text will allow only integer value when user inputs text
    * @param showButtons Is dialog cancelable
    * @param listener2 The {@link OnTextClickListener} action to perform when clicks OK/Cancel button
    */
   public static @NotNull AlertDialog createEditTextDialog(@Nullable String title, @Nullable String message,
         OnValidateListener listener, boolean forInteger, boolean showButtons, @Nullable OnTextClickListener listener2, int... objects) {
      // A variation flag only takes effect together with an input class, which is why
      // TYPE_CLASS_TEXT is added.
      return createEditTextDialog(title, message, null, null, listener, true, forInteger, showButtons, InputType.TYPE_TEXT_VARIATION_PASSWORD
            | InputType.TYPE_CLASS_TEXT, listener2, objects);
   }

   /**
    * Sets up dialog with input text box<br>
    * Show dialog with form:<br>
    * | _TEXT-BOX__|<br>
    * [Ok] [Cancel] </br>
    * 
    * @param dlg Input dialog
    * @param text Text that will set to edit box
    * @param hint Hint for dialog's edit text
    * @param clearTextOnInvalid Clear edit box text when validation is fails
    * @param forInteger Dialog's edit text will allow only integer value when user inputs text
    * @param inputType Input type of dialog's edit text
    * @param autoShowSoftInput Show soft input keyboard
    * @param listener A validator will called when user clicking button
    * @param listener2 The {@link OnTextClickListener} action to perform when clicks OK/Cancel button
    */
   public static @NotNull AlertDialog createEditTextDialog(@NotNull final AlertDialog dlg, @Nullable String text, @Nullable String hint,
         final boolean clearTextOnInvalid, boolean forInteger, int inputType, boolean autoShowSoftInput, @Nullable OnValidateListener listener,
         @Nullable final OnTextClickListener listener2) {
      return createEditTextDialog(dlg, text, hint, clearTextOnInvalid, forInteger, inputType, autoShowSoftInput, null, listener, listener2);
   }

   /**
    * Sets up dialog with input text box<br>
    * Show dialog with form:<br>
    * | _TEXT-BOX__|<br>
    * [Ok] [Cancel] </br>
    * 
    * @param alertDialog Input dialog
    * @param text Text that will set to edit box
    * @param hint Hint for dialog's edit text
    * @param clearTextOnInvalid Clear edit box text when validation is fails
    * @param forInteger Dialog's edit text will allow only integer value when user inputs text
    * @param inputType Input type of dialog's edit text
    * @param autoShowSoftInput Show soft input keyboard
    * @param view Extra view to show in dialog body
    * @param listener A validator will called when user clicking button
    * @param listener2 The {@link OnTextClickListener} action to perform when clicks OK/Cancel button
    */
   public static @NotNull AlertDialog createEditTextDialog(@NotNull final AlertDialog alertDialog,
         @Nullable String text, @Nullable String hint, final boolean clearTextOnInvalid, boolean forInteger,
         int inputType, boolean autoShowSoftInput, @Nullable View view, @Nullable OnValidateListener listener,
         @Nullable final OnTextClickListener listener2) {
      LinearLayout ll = new LinearLayout(alertDialog.getContext());
      ll.setPadding(7, 7, 7, 7);
      ll.setGravity(Gravity.CENTER);
      ll.setOrientation(LinearLayout.VERTICAL);
      final EditText edit = new EditText(alertDialog.getContext());
      edit.setInputType(inputType);
      // The box accepts only unsigned digits, with no sign or decimal point.
      if (forInteger)
         edit.setKeyListener(DigitsKeyListener.getInstance());
      final OnValidateListener validateListener = listener;
      ll.addView(edit, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
      // The extra view is placed below the edit box and keeps its own layout params when it has
      // them.
      if (view != null)
         ll.addView(view, view.getLayoutParams() != null ? view.getLayoutParams() : new LayoutParams(
               LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      if (!StrUtils.isNullOrEmpty(text))
         edit.setText(text);
      if (!StrUtils.isNullOrEmpty(hint))
         edit.setHint(hint);
      // The keyboard is requested to show whenever the dialog window gains focus.
      if (autoShowSoftInput)
         alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      alertDialog.setView(ll);
      // The button click handlers are installed in onShow because AlertDialog creates its buttons
      // only when it is first shown, and getButton returns null before that.
      alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
         @Override
         public void onShow(DialogInterface dialog) {
            // This replaces the button's own click handling, so AlertDialog no longer dismisses on
            // its own. The dialog stays open when validation fails, and every success path below
            // calls dismiss explicitly.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View v) {
                  // The validator receives the edit box and the dialog before the check so that
                  // its showError can mark the box. Without a validator, every click is accepted.
                  if (validateListener != null) {
                     validateListener.mEditText = edit;
                     validateListener.mDialog = alertDialog;
                     // listener2 runs before dismiss and receives the text as it stands at click
                     // time.
                     if (validateListener.onValidate(alertDialog, DialogInterface.BUTTON_POSITIVE, edit.getText() != null ? edit.getText().toString() : null)) {
                        if (listener2 != null)
                           listener2.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE, edit.getText() != null ? edit.getText().toString() : null);
                        alertDialog.dismiss();
                     } else if (clearTextOnInvalid) {
                        edit.getText().clear();
                     }
                  } else {
                     if (listener2 != null)
                        listener2.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE, edit.getText() != null ? edit.getText().toString() : null);
                     alertDialog.dismiss();
                  }
               }
            });
            // The negative button follows the same flow as the positive one. The validator is told
            // which button was pressed, so Validators.create(buttonId, ...) can limit checks to
            // one button.
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View v) {
                  if (validateListener != null) {
                     validateListener.mEditText = edit;
                     validateListener.mDialog = alertDialog;
                     if (validateListener.onValidate(alertDialog, DialogInterface.BUTTON_NEGATIVE, edit.getText() != null ? edit.getText().toString() : null)) {
                        if (listener2 != null)
                           listener2.onClick(alertDialog, DialogInterface.BUTTON_NEGATIVE, edit.getText() != null ? edit.getText().toString() : null);
                        alertDialog.dismiss();
                     } else if (clearTextOnInvalid) {
                        edit.getText().clear();
                     }
                  } else {
                     if (listener2 != null)
                        listener2.onClick(alertDialog, DialogInterface.BUTTON_NEGATIVE, edit.getText() != null ? edit.getText().toString() : null);
                     alertDialog.dismiss();
                  }
               }
            });
            // The neutral button follows the same flow as the positive and negative buttons.
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View v) {
                  if (validateListener != null) {
                     validateListener.mEditText = edit;
                     validateListener.mDialog = alertDialog;
                     if (validateListener.onValidate(alertDialog, DialogInterface.BUTTON_NEUTRAL, edit.getText() != null ? edit.getText().toString() : null)) {
                        if (listener2 != null)
                           listener2.onClick(alertDialog, DialogInterface.BUTTON_NEUTRAL, edit.getText() != null ? edit.getText().toString() : null);
                        alertDialog.dismiss();
                     } else if (clearTextOnInvalid) {
                        edit.getText().clear();
                     }
                  } else {
                     if (listener2 != null)
                        listener2.onClick(alertDialog, DialogInterface.BUTTON_NEUTRAL, edit.getText() != null ? edit.getText().toString() : null);
                     alertDialog.dismiss();
                  }
               }
            });
         }
      });
      return alertDialog;
   }

   /**
    * Creates dialog with question message, performs specified callback when clicks OK/Cancel button. When inserted
    * value is wrong, text box became red.
    * 
    * @param title Dialog title
    * @param message Dialog message
    * @param text Text that will set to edit box
    * @param hint Hint for dialog's edit text
    * @param listener A validator will called when user clicking button
    * @param clearTextOnInvalid Clear edit box text when validation is fails
    * @param forInteger Dialog's edit text will allow only integer value when user inputs text
    * @param showButtons Is dialog cancelable
    * @param inputType Input type of dialog's edit text
    * @param listener2 The {@link OnTextClickListener} action to perform when clicks OK/Cancel button
    */
   public static @NotNull AlertDialog createEditTextDialog(@Nullable String title, @Nullable String message,
         @Nullable String text, @Nullable String hint, @Nullable OnValidateListener listener,
         boolean clearTextOnInvalid, boolean forInteger, boolean showButtons, int inputType,
         final @Nullable OnTextClickListener listener2, int... objects) {
      // The dialog is built without a click listener because its buttons are rewired on show. The
      // soft keyboard is shown automatically.
      return createEditTextDialog(createAlertDialog(title, message, showButtons, null, objects), text, hint,
            clearTextOnInvalid, forInteger, inputType, true, listener, listener2);
   }

   /**
    * Creates dialog with question message, performs specified callback when clicks OK/Cancel button. When inserted
    * value is wrong, text box became red.
    * 
    * @param title Dialog title
    * @param message Dialog message
    * @param text Text that will set to edit box
    * @param hint Hint for dialog's edit text
    * @param listener A validator will called when user clicking button
    * @param clearTextOnInvalid Clear edit box text when validation is fails
    * @param forInteger Dialog's edit text will allow only integer value when user inputs text
    * @param showButtons Is dialog cancelable
    * @param inputType Input type of dialog's edit text
    * @param listener2 The {@link OnTextClickListener} action to perform when clicks OK/Cancel button
    */
   public static @NotNull AlertDialog createEditTextDialog(@Nullable String title, @Nullable String message,
         @Nullable String text, @Nullable String hint, @Nullable OnValidateListener listener, boolean clearTextOnInvalid, boolean forInteger,
         boolean showButtons, int inputType, @Nullable OnTextClickListener listener2, String... objects) {
      return createEditTextDialog(createAlertDialog(title, message, showButtons, null, objects), text, hint, clearTextOnInvalid, forInteger, inputType, true,
            listener, listener2);
   }

   /**
    * Creates dialog with question message, performs specified callback when clicks OK/Cancel button. When inserted
    * value is wrong, text box became red.
    * 
    * @param title Dialog title
    * @param message Dialog message
    * @param text Text that will set to edit box
    * @param hint Hint for dialog's edit text
    * @param listener A validator will called when user clicking button
    * @param clearTextOnInvalid Clear edit box text when validation is fails
    * @param forInteger Dialog's edit text will allow only integer value when user inputs text
    * @param showButtons Is dialog cancelable
    * @param inputType Input type of dialog's edit text
    * @param showSoftInput Show input soft keyboard
    * @param listener2 The {@link OnTextClickListener} action to perform when clicks OK/Cancel button
    */
   public static @NotNull AlertDialog createEditTextDialog(@Nullable String title, @Nullable String message,
         @Nullable String text, @Nullable String hint, @Nullable OnValidateListener listener, boolean clearTextOnInvalid, boolean forInteger,
         boolean showButtons, int inputType, boolean showSoftInput, @Nullable OnTextClickListener listener2, String... objects) {
      return createEditTextDialog(createAlertDialog(title, message, showButtons, null, objects), text, hint, clearTextOnInvalid, forInteger, inputType,
            showSoftInput, listener, listener2);
   }

   /**
    * Creates dialog with question message, performs specified callback when clicks OK/Cancel button. When inserted
    * value is wrong, text box became red.
    * 
    * @param title Dialog title
    * @param message Dialog message
    * @param text Text that will set to edit box
    * @param hint Hint for dialog's edit text
    * @param listener A validator will called when user clicking button
    * @param clearTextOnInvalid Clear edit box text when validation is fails
    * @param forInteger Dialog's edit text will allow only integer value when user inputs text
    * @param showButtons Is dialog cancelable
    * @param inputType Input type of dialog's edit text
    * @param showSoftInput Show input soft keyboard
    * @param listener2 The {@link OnTextClickListener} action to perform when clicks OK/Cancel button
    */
   public static @NotNull AlertDialog createEditTextDialog(@Nullable String title, @Nullable String message,
         @Nullable String text, @Nullable String hint, @Nullable OnValidateListener listener, boolean clearTextOnInvalid, boolean forInteger,
         boolean showButtons, int inputType, boolean showSoftInput, @Nullable OnTextClickListener listener2, int... objects) {
      return createEditTextDialog(createAlertDialog(title, message, showButtons, null, objects), text, hint, clearTextOnInvalid, forInteger, inputType,
            showSoftInput, listener, listener2);
   }

   /**
    * Creates dialog with password request, performs specified callback when clicks OK/Cancel button.
    * 
    * @param titleResId Resource id of dialog title
    * @param messageResId Resource id of dialog message
    * @param defPass Password that will shows on dialog as default
    * @param showButtons Is dialog cancelable
    * @param listener The {@link OnTextClickListener} action to perform when clicks OK/Cancel button
    */
   public static @NotNull AlertDialog createPasswordDialog(int titleResId, int messageResId, @Nullable String defPass,
         boolean showButtons, @Nullable OnTextClickListener listener, int... objects) {
      // This resource-id variant always passes forInteger true, so the password is digits only.
      // createTextPasswordDialog is the free-text counterpart.
      return createPasswordDialog(getStringNullable(titleResId), getStringNullable(messageResId), defPass, true,
            showButtons, listener, objects);
   }

   /**
    * Creates dialog with password request, performs specified callback when clicks OK/Cancel button.
    * 
    * @param title Dialog title
    * @param message Dialog message
    * @param defPass Password that will shows on dialog as default
    * @param forInteger Dialog's edit text will allow only integer value when user inputs password
    * @param showButtons Is dialog cancelable
    * @param listener The {@link OnTextClickListener} action to perform when clicks OK/Cancel button
    */
   public static @NotNull AlertDialog createPasswordDialog(@Nullable String title, @Nullable String message,
         @Nullable String defPass, boolean forInteger, boolean showButtons, @Nullable final OnTextClickListener listener, int... objects) {
      Context ctx = getActivity();
      LinearLayout ll = new LinearLayout(ctx);
      ll.setPadding(7, 7, 7, 7);
      ll.setGravity(Gravity.CENTER);
      final EditText edit = new EditText(ctx);
      edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
      if (forInteger)
         edit.setKeyListener(DigitsKeyListener.getInstance());
      if (!StrUtils.isNullOrEmpty(defPass))
         edit.setText(defPass);
      ll.addView(edit, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
      AlertDialog res = createAlertDialog(title, message, showButtons, ll, new OnClickListener() {

         @Override
         public void onClick(@NotNull DialogInterface dialog, int which, View view) {
            if (listener != null)
               listener.onClick(dialog, which, edit.getText() != null ? edit.getText().toString() : null);
         }
      }, objects);
      // The keyboard is requested to show whenever the dialog window gains focus.
      res.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      return res;
   }

   /**
    * Creates dialog with text password request, performs specified callback when clicks OK/Cancel button.
    * 
    * @param titleResId Resource id of dialog title
    * @param messageResId Resource id of dialog message
    * @param defPass Password that will shows on dialog as default
    * @param showButtons Is dialog cancelable
    * @param listener The {@link OnTextClickListener} action to perform when clicks OK/Cancel button
    */
   public static @NotNull AlertDialog createTextPasswordDialog(int titleResId, int messageResId,
         @Nullable String defPass, boolean showButtons, @Nullable OnTextClickListener listener, int... objects) {
      // forInteger false allows any text in the password box.
      return createPasswordDialog(getStringNullable(titleResId), getStringNullable(messageResId), defPass, false,
            showButtons, listener, objects);
   }

   /**
    * Creates dialog with list of items
    * 
    * @param titleResId Resource id of dialog title
    * @param itemsResId Array resource id of dialog items
    * @param listener The {@link AlertDialog.OnClickListener} action to perform when clicks some item
    */
   public static @NotNull AlertDialog createChoiceDialog(int titleResId, int itemsResId,
         @Nullable DialogInterface.OnClickListener listener, int... buttons) {
      return createChoiceDialog(
            getStringNullable(titleResId), getResources().getStringArray(itemsResId), listener, buttons);
   }

   /**
    * Creates dialog with list of items
    * 
    * @param title Dialog title
    * @param items Array of dialog items
    * @param listener The {@link AlertDialog.OnClickListener} action to perform when clicks some item
    */
   public static @NotNull AlertDialog createChoiceDialog(String title, String[] items,
         @Nullable DialogInterface.OnClickListener listener, @Nullable int... objects) {
      // Items and buttons share one listener. Item taps report indexes 0 to n-1, and buttons
      // report BUTTON_POSITIVE -1, BUTTON_NEGATIVE -2 and BUTTON_NEUTRAL -3.
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setItems(items, listener);
      // A null button array is accepted here and gives a dialog without buttons.
      if (objects != null) {
         if (objects.length > 0)
            builder.setPositiveButton(objects[0], listener);
         if (objects.length > 1)
            builder.setNegativeButton(objects[1], listener);
         if (objects.length > 2)
            builder.setNeutralButton(objects[2], listener);
      }
      return builder.create();
   }

   /**
    * Creates dialog with list of single choice items
    * 
    * @param title Dialog title
    * @param message Dialog message
    * @param items Array of dialog items
    * @param checkedItem Checked item in list by default
    * @param showButtons Is dialog cancelable
    * @param listener The {@link AlertDialog.OnClickListener} action to perform when clicks some item
    */
   public static @NotNull AlertDialog createChoiceDialog(String title, String message, CharSequence[] items,
         int checkedItem, boolean showButtons, @Nullable DialogInterface.OnClickListener listener, @Nullable String... objects) {
      // Single choice taps report the item index through the shared listener and do not close the
      // dialog. The buttons report the negative BUTTON_ ids.
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title)
            .setMessage(items != null && items.length > 0 ? null : message)
            .setSingleChoiceItems(items, checkedItem, listener).setCancelable(showButtons);
      if (objects != null) {
         if (objects.length > 0)
            builder.setPositiveButton(objects[0], listener);
         if (objects.length > 1)
            builder.setNegativeButton(objects[1], listener);
         if (objects.length > 2)
            builder.setNeutralButton(objects[2], listener);
      }
      return builder.create();
   }

   public static @NotNull <T> AlertDialog createChoiceDialog(String title, @NotNull T[] items,
         @Nullable DialogInterface.OnClickListener listener, @Nullable int... objects) {
      // Each row shows the element's toString.
      ArrayAdapter<T> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
            android.R.id.text1, items);
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setAdapter(adapter,
            listener);
      if (objects != null) {
         if (objects.length > 0)
            builder.setPositiveButton(objects[0], listener);
         if (objects.length > 1)
            builder.setNegativeButton(objects[1], listener);
         if (objects.length > 2)
            builder.setNeutralButton(objects[2], listener);
      }
      return builder.create();
   }

   /**
    * Creates dialog with list of single choice items
    * 
    * @param titleResId Resource id of dialog title string
    * @param itemsResId Array resource id of dialog items
    * @param checkedItem Checked item in list by default
    * @param listener The {@link AlertDialog.OnClickListener} action to perform when clicks some item
    */
   public static @NotNull AlertDialog createSingleChoiceDialog(int titleResId, int itemsResId, int checkedItem,
         @Nullable DialogInterface.OnClickListener listener, int... objects) {
      Resources res = getResources();
      return createSingleChoiceDialog(getStringNullable(titleResId), res.getStringArray(itemsResId), checkedItem,
            listener, objects);
   }

   /**
    * Creates dialog with list of single choice items
    * 
    * @param title Dialog title
    * @param items Array of dialog items
    * @param checkedItem Checked item in list by default
    * @param listener The {@link AlertDialog.OnClickListener} action to perform when clicks some item
    */
   public static @NotNull AlertDialog createSingleChoiceDialog(String title, String[] items, int checkedItem,
         @Nullable DialogInterface.OnClickListener listener, @NotNull int... objects) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setSingleChoiceItems(items,
            checkedItem, listener);

      if (objects.length > 0)
         builder.setPositiveButton(objects[0], listener);
      if (objects.length > 1)
         builder.setNegativeButton(objects[1], listener);
      if (objects.length > 2)
         builder.setNeutralButton(objects[2], listener);

      return builder.create();
   }

   /**
    * Creates dialog with list of multiple choice items
    * 
    * @param title Dialog title
    * @param items Array of dialog items
    * @param checkedItems Array of checked items in list by default
    * @param listener The {@link AlertDialog.OnMultiChoiceClickListener} action to perform when
    *           clicks some item
    * @param listener2 The {@link AlertDialog.OnClickListener} action to perform when clicks buttons
    */
   public static @NotNull AlertDialog createMultiChoiceDialog(String title, String[] items, boolean[] checkedItems,
         @Nullable DialogInterface.OnMultiChoiceClickListener listener, @Nullable DialogInterface.OnClickListener listener2, @NotNull int... objects) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMultiChoiceItems(items,
            checkedItems, listener);

      if (objects.length > 0)
         builder.setPositiveButton(objects[0], listener2);
      if (objects.length > 1)
         builder.setNegativeButton(objects[1], listener2);
      if (objects.length > 2)
         builder.setNeutralButton(objects[2], listener2);

      return builder.create();
   }

   /**
    * Creates dialog with menu items
    * 
    * @param title Dialog title
    * @param menu Menu object
    * @param listener The {@link OnMenuClickListener} action to perform when clicks some item
    */
   @SuppressWarnings({ "rawtypes", "unchecked" })
   public static @Nullable AlertDialog createMenuDialog(String title, @NotNull ExActionBarMenu menu,
         @Nullable OnMenuClickListener listener, @Nullable final Object userData) {
      final ArrayList<MenuItem> list = new ArrayList<>();
      // The array is sized to the whole menu and trimmed after filtering.
      String[] items = new String[menu.size()];

      int c = 0;
      for (MenuItem mi : menu) {
         // Untitled and hidden items are skipped. list and items stay index-aligned, so which maps
         // straight to list. For example, with menu A, B (hidden), C, items are A and C, and which
         // 1 gives C.
         if (StrUtils.isNullOrEmpty(mi.getTitle()) || !mi.isVisible())
            continue;
         list.add(mi);
         items[c] = mi.getTitle().toString();
         c++;
      }

      // The method returns null when no item can be shown, so callers must check for it.
      if (c == 0)
         return null;
      // only the visible titled items are shown
      items = Arrays.copyOf(items, c);

      final OnMenuClickListener listener2 = listener;
      // The dialog has no buttons; only item taps reach listener2.
      return createChoiceDialog(title, items, new DialogInterface.OnClickListener() {

         @Override
         public void onClick(@NotNull DialogInterface dialog, int which) {
            if (listener2 != null) {
               listener2.onClick(dialog, list.get(which), userData);
            }
         }
      });
   }

   /**
    * Creates dialog with menu items
    * 
    * @param title Dialog title
    * @param menuResId Resource id of menu object
    * @param listener The {@link OnMenuClickListener} action to perform when clicks some item
    */
   public static @Nullable AlertDialog createMenuDialog(String title, int menuResId,
         OnMenuClickListener listener, @Nullable Object userData) {
      ExActionBarMenu menu = new ExActionBarMenu(getActivity(), true);
      new MenuInflater(getActivity()).inflate(menuResId, menu);
      return createMenuDialog(title, menu, listener, userData);
   }

   /**
    * Creates dialog with menu items
    * 
    * @param menuResId Resource id of menu object
    * @param listener The {@link OnMenuClickListener} action to perform when clicks some item
    */
   public static @Nullable AlertDialog createMenuDialog(int menuResId, OnMenuClickListener listener,
         @Nullable Object userData) {
      ExActionBarMenu menu = new ExActionBarMenu(getActivity(), true);
      new MenuInflater(getActivity()).inflate(menuResId, menu);

      CharSequence title = null;
      // An item with id android.R.id.title becomes the dialog title and is removed from the menu
      // so it is not listed. The cast requires it to be an ExActionBarMenuItem.
      ExActionBarMenuItem item = (ExActionBarMenuItem) menu.findItem(android.R.id.title);
      if (item != null) {
         title = item.getTitle();
         menu.removeItem(item);
      }
      return createMenuDialog(title != null ? title.toString() : null, menu, listener, userData);
   }

   /**
    * Creates dialog with menu items
    * 
    * @param menu Menu object
    * @param listener The {@link OnMenuClickListener} action to perform when clicks some item
    */
   public static @Nullable AlertDialog createMenuDialog(@NotNull ExActionBarMenu menu, OnMenuClickListener listener,
         @Nullable Object userData) {
      CharSequence title = null;
      // This applies the same title-item rule as above, but it modifies the caller's menu.
      ExActionBarMenuItem item = (ExActionBarMenuItem) menu.findItem(android.R.id.title);
      if (item != null) {
         title = item.getTitle();
         menu.removeItem(item);
      }
      return createMenuDialog(title != null ? title.toString() : null, menu, listener, userData);
   }

   /**
    * Creates dialog with message and progress bar
    * 
    * @param title Dialog title
    * @param message Dialog message
    * @param indeterminate Is progress indeterminated
    * @param showButtons Is dialog cancelable
    */
   public static @NotNull ProgressDialog createProgressDialog(String title, String message, boolean indeterminate,
         boolean showButtons) {
      ProgressDialog pdlg = new ProgressDialog(getActivity());
      pdlg.setTitle(title);
      pdlg.setMessage(message);
      // showButtons sets whether the dialog is cancelable.
      pdlg.setCancelable(showButtons);
      // The indeterminate flag selects indeterminate mode.
      pdlg.setIndeterminate(indeterminate);
      return pdlg;
   }

   public static @NotNull ProgressDialog createProgressDialog(int titleResId, int messageResId, boolean indeterminate,
         boolean showButtons) {
      return createProgressDialog(
            getStringNullable(titleResId), getStringNullable(messageResId), indeterminate, showButtons);
   }

   /**
    * Creates 24-hour time picker dialog
    * 
    * @param timeSetListener The {@link TimePickerDialog.OnTimeSetListener} action to perform when time is set
    * @param hr Start hour
    * @param min Start minute
    */
   public static @NotNull TimePickerDialog createTimePickerDialog(int dd,
         TimePickerDialog.OnTimeSetListener timeSetListener, int hr, int min) {
      // true fixes the picker to 24-hour mode.
      return new TimePickerDialog(getActivity(), timeSetListener, hr, min, true);
   }

   /** Wrapper class for extended builtin alert dialog */
   public static class ExAlertDialog extends AlertDialog implements DialogInterface.OnClickListener,
         DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
      /** Internal alert dialog theme, used before API level 11 */
      public static int themeAlertDialog = AIR.r("com.android.internal.R.style.Theme_Dialog_Alert");
      /** Default theme for dark dialogs */
      public static int defaultThemeDark;
      /** Default theme for light dialogs */
      public static int defaultThemeLight;
      static {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            defaultThemeDark = 4; // AlertDialog.THEME_DEVICE_DEFAULT_DARK
            defaultThemeLight = 5; // AlertDialog.THEME_DEVICE_DEFAULT_LIGHT
         } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            defaultThemeDark = 2; // AlertDialog.THEME_HOLO_DARK
            defaultThemeLight = 3; // AlertDialog.THEME_HOLO_LIGHT
         } else {
            defaultThemeDark = 0;
            defaultThemeLight = 0;
            try {
               defaultThemeDark = themeAlertDialog;
               defaultThemeLight = themeAlertDialog;
            } catch (Exception e) {
               L.e("Can't resolve android internal ids", e);
            }
         }
      }
      /** Content view */
      private View contentView;

      /**
       * The context is resolved in this order: the given context if it is an Activity, then the
       * activity set on ExDialogs, then the last opened activity from ExActivityStack.
       */
      private static @Nullable Context getActivity(Context activity) {
         if (activity instanceof Activity)
            return activity;
         if (ExDialogs.getActivity() != null)
            return ExDialogs.getActivity();
         return ExActivityStack.getLastOpened();
      }

      public ExAlertDialog(Context context) {
         this(context, true);
      }

      /**
       * The second argument is ignored, and the platform default theme is used.
       */
      public ExAlertDialog(Context context, Object alwaysNull) {
         super(getActivity(context));
         init(getActivity(context));
      }

      /**
       * useHolo true selects defaultThemeDark; false selects defaultThemeLight.
       */
      public ExAlertDialog(Context context, boolean useHolo) {
         super(getActivity(context), useHolo ? defaultThemeDark : defaultThemeLight);
         init(getActivity(context));
      }

      protected ExAlertDialog(Context context, int themeResId) {
         super(getActivity(context), themeResId);
         init(getActivity(context));
      }

      /** Store listener */
      private OnCancelListener mOnCancelListener;

      @Override
      public void setOnCancelListener(OnCancelListener listener) {
         // The listener is only stored. The platform listener stays set to this dialog by init,
         // and onCancel forwards to the stored one.
         mOnCancelListener = listener;
      }

      /** Store listener */
      private OnDismissListener mOnDismissListener;

      @Override
      public void setOnDismissListener(OnDismissListener listener) {
         mOnDismissListener = listener;
      }

      /** Store listener */
      private OnShowListener mOnShowListener;

      @Override
      public void setOnShowListener(OnShowListener listener) {
         mOnShowListener = listener;
      }

      /** Additional initialization */
      private void init(Context ctx) {
         // These calls go to super because the overrides only store a field and would never
         // register with the platform.
         super.setOnCancelListener(this);
         super.setOnDismissListener(this);
         super.setOnShowListener(this);
         // The owner activity is set only for Activity contexts.
         if (ctx instanceof Activity)
            setOwnerActivity((Activity) ctx);
      }

      /** Hide soft input from dialog */
      protected void hideSoftInput(@Nullable View view) {
         Window window;
         // Without a window, nothing is done.
         if ((window = getWindow()) == null)
            return;
         window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
               | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
         if (view == null)
            return;
         IBinder binder;
         // A view that is not attached has no window token. In that case only the soft input mode
         // is changed.
         if ((binder = view.getWindowToken()) == null)
            return;
         ((InputMethodManager) ExFactory.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
               binder, 0);
      }

      /** Show soft input from dialog */
      protected void showSoftInput(@Nullable View view) {
         Window window;
         if ((window = getWindow()) == null)
            return;
         window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
               | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
         if (view == null)
            return;
         // As in hideSoftInput, only the mode is set when the view is not attached.
         if (view.getWindowToken() == null)
            return;
         ((InputMethodManager) ExFactory.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
      }

      /** Flag for {@link #show()} to call {@link #onInitDialog()} */
      private boolean inited;

      @Override
      public void show() {
         // The body is built and onInitDialog runs on the first show only; later shows reuse them.
         if (!inited) {
            inited = true;

            View view;
            // setView must happen before super.show, because AlertDialog builds its layout when
            // first shown.
            if ((view = onCreateDialogView(getContext())) != null)
               setView(view);

            onInitDialog();
         }
         super.show();
      }

      /**
       * Method who calls when show {@link #show()} method called first time.<br/>
       * Delegation requires, when {@link ExAlertDialog} not have enough information to create an view UI objects.
       * Because of using context this method called during {@link #show()} method at first time
       * 
       * @param ctx Context that used as parent context of view
       * @return null if not have an view to show in dialog body.
       */
      protected @Nullable View onCreateDialogView(@NotNull Context ctx) {
         return null;
      }

      /**
       * Method who calls before dialog showing to user, after {@link #onCreateDialogView(Context)}, only one time per
       * dialog lifetime
       */
      protected void onInitDialog() {

      }

      @Override
      public void onClick(DialogInterface dialog, int which) {

      }

      @Override
      public void setView(View view) {
         contentView = view;
         super.setView(view);
      }

      @Override
      public void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight,
            int viewSpacingBottom) {
         contentView = view;
         super.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
      }

      @SuppressWarnings("unchecked")
      protected @Nullable <T extends View> T findViewByIdEx(int id) {
         // Returns null when no view has been set. The cast is unchecked, so a wrong T fails with
         // ClassCastException where the caller assigns the result.
         return contentView != null ? (T) contentView.findViewById(id) : null;
      }

      /**
       * Clicks go to this dialog's onClick, which does nothing unless a subclass overrides it.
       */
      public void setButton(int whichButton, CharSequence pText) {
         setButton(whichButton, pText, this);
      }

      public void setButton(int whichButton, int pTextResid) {
         // A resource id of 0 gives a null label.
         setButton(whichButton, pTextResid != 0 ? getContext().getString(pTextResid) : null, this);
      }

      private boolean onShowCalled;

      @Override
      public void onShow(DialogInterface dialog) {
         // A repeated onShow within one cycle is ignored. It resets the dismiss and cancel flags
         // so the next close is reported.
         if (onShowCalled)
            return;
         onShowCalled = true;
         onDismissCalled = false;
         onCancelCalled = false;

         if (mOnShowListener != null)
            mOnShowListener.onShow(dialog);
      }

      /** Is {@link #onDismiss(DialogInterface)} method called */
      private boolean onDismissCalled;

      /**
       * Is cancel method already called
       * 
       * @see #onCancel(DialogInterface)
       */
      private boolean onCancelCalled;

      @Override
      public void onDismiss(DialogInterface dialog) {
         // Dismiss is forwarded once per cycle. Clearing onShowCalled lets the next show be
         // forwarded.
         if (onDismissCalled)
            return;
         onDismissCalled = true;
         onShowCalled = false;

         if (mOnDismissListener != null)
            mOnDismissListener.onDismiss(dialog);
      }

      @Override
      public void onCancel(DialogInterface dialog) {
         if (onCancelCalled)
            return;
         // Cancel is forwarded once per cycle, and a following dismiss is still forwarded through
         // its own flag.
         onCancelCalled = true;
         onShowCalled = false;

         if (mOnCancelListener != null)
            mOnCancelListener.onCancel(dialog);
      }
   }

   /**
    * view is the view registered through createAlertDialog(AlertDialog, View, ...). It is null on
    * any click after the first on the same dialog.
    */
   public static interface OnClickListener {
      /**
       * Callback for dialog click
       * 
       * @param dialog Sender
       * @param which Button identifier
       * @param view Custom view that has created in {@link ExDialogs#createAlertDialog(AlertDialog, View, OnClickListener, int...)}
       */
      void onClick(@NotNull DialogInterface dialog, int which, View view);
   }

   /**
    * Interface for callbacks from dialogs with context menu items
    * 
    */
   public static interface OnMenuClickListener<T> {
      /**
       * data is the userData passed to createMenuDialog.
       */
      void onClick(@NotNull DialogInterface dialog, @NotNull MenuItem item, @Nullable T data);
   }

   /**
    * Interface for callbacks from dialogs with text editors
    * 
    */
   public static interface OnTextClickListener {
      /**
       * text is null when the box returned no text. which is the BUTTON_ id of the pressed button.
       */
      void onClick(@NotNull DialogInterface dialog, int which, @Nullable String text);
   }

}

/*
 * Coordinates work that must run against the currently attached Activity on its UI thread. attach
 * and detach update an ActivityTaskQueue, runWithActivity adds ActivityTask objects to it, and
 * postToActivity posts an ExpectedActivityCheck for the queue's activity through runOnUiThread.
 * dispatchTasks takes tasks from the queue for a given activity and runs them. The synchronized
 * run methods save ownerThread, dispatching and currentActivity, set them for the current call,
 * and restore them in finally, so nested calls see the right owner and the outer values return
 * even when a task throws. checkThread, checkDispatching and verifyActivity throw
 * IllegalStateException for a wrong thread, a call outside a dispatch, or an activity that is not
 * current.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

public class ActivityHost
{
  static final String TAG = ActivityHost.class.getSimpleName();
  /**
   * Task queue shared by attach, detach, runWithActivity, postToActivity and dispatchTasks.
   */
  private final ActivityTaskQueue state = new ActivityTaskQueue(this);
  private final TaskExecutor executor = new TaskExecutor(ExecutorHolder.executor);
  /**
   * ownerThread and dispatching describe the thread inside runLocked, runGuarded or dispatchTasks;
   * they are null and false when no such call is active.
   */
  private Thread     ownerThread = null;
  private boolean    dispatching = false;
  private Activity   currentActivity = null;
  public static int depth;
  /**
   * Messages for the log and exception calls below, looked up by index and filled once in the
   * static block.
   */
  private static final String[] strings;

  static
  {
    String[] messages = new String[8];

    messages[0] = decode("");
    messages[1] = decode("");
    messages[2] = decode("");
    messages[3] = decode("");
    messages[4] = decode("");
    messages[5] = decode("");
    messages[6] = decode("");
    messages[7] = decode("");

    strings = messages;
  }

  /**
   * XORs each char with a key that cycles through five values by index mod 5, then interns the
   * result; applying it twice returns the input.
   */
  private static String decode(final String encoded)
  {
    char[] chars = encoded.toCharArray();

    for(int i = 0; i < chars.length; i++)
    {
      int key;
      switch(i % 5)
      {
        case 0:
          key = 60;
          break;
        case 1:
          key = 68;
          break;
        case 2:
          key = 20;
          break;
        case 3:
          key = 90;
          break;
        default:
          key = 19;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }

    return new String(chars).intern();
  }

  /**
   * The queue is told first, so postToActivity posts to whatever activity the queue reports after
   * the detach; if none remains, it only logs.
   */
  public void detach(final Activity activity)
  {
    state.onDetach(activity);
    postToActivity();
  }

  public void attach(final Activity activity)
  {
    state.onAttach(activity);
  }
  
  /**
   * On the main thread the wrapped runnable runs at once under runGuarded; with depth zero that is
   * all, otherwise a second wrapped copy is also posted. Off the main thread it is only posted to
   * the view's queue.
   */
  public void post(View view, final Runnable runnable)
  {
    if(DeviceInfo.isMainThread())
    {
      runGuarded(wrap(runnable));
      if(depth == 0)
      {
        return;
      }
    }

    view.post(wrap(runnable));
  }

  private Runnable wrap(Runnable runnable)
  {
    return new DispatchRunnable(this, runnable);
  }

  /**
   * Holds the monitor and marks the caller as owner while the runnable runs, restoring the
   * previous owner in finally; dispatching is left unchanged, so checkDispatching still fails
   * inside unless an outer call set it.
   */
  synchronized void runLocked(final Runnable runnable)
  {
    Thread saved = ownerThread;

    try
    {
      ownerThread = Thread.currentThread();
      runnable.run();
    }
    finally
    {
      ownerThread = saved;
    }
  }

  /**
   * Like runLocked but also sets dispatching, and runs the runnable through BuildFlags.run with
   * TAG.
   */
  public synchronized void runGuarded(final Runnable runnable)
  {
    Thread saved = ownerThread;
    boolean saveDispatching = dispatching;
    ownerThread = Thread.currentThread();
    dispatching = true;
    try
    {
      BuildFlags.run(TAG, runnable);
    }
    finally
    {
      ownerThread = saved;
      dispatching = saveDispatching;
    }
  }

  public void queue(final Runnable runnable)
  {
    enqueue(new DispatchRunnable(this, runnable));
  }
  
  public void runOnActivity(final Runnable runnable)
  {
    runWithActivity(new ActivityCallback(this, runnable));
  }

  /**
   * When the current thread is already dispatching, the task runs at once with the queue's
   * activity, which may be null; with depth zero it stops there, otherwise it is also queued and
   * posted.
   */
  public void runWithActivity(final ActivityTask task)
  {
    if(dispatching && ownerThread == Thread.currentThread())
    {
      task.onActivity(state.getActivity());
      if(depth == 0)
      {
        return;
      }
    }

    state.add(task);
    postToActivity();
  }

  void postToActivity()
  {
    final Activity activity = state.getActivity();

    // With no activity attached, nothing is posted and only an error is logged.
    if(activity == null)
    {
      Log2.error(TAG, strings[0]);
      return;
    }

    activity.runOnUiThread(new ExpectedActivityCheck(this, activity));
  }

  /**
   * A call for an activity that is no longer the queue's current one returns without running
   * anything, so a post made for an earlier activity has no effect.
   */
  synchronized void dispatchTasks(final Activity activity)
  {
    int currentDepth = depth;

    if(state.getActivity() != activity)
    {
      Log2.info(TAG, strings[3]);
      return;
    }
    
    Thread saveThread  = ownerThread;
    boolean saveDispatching = dispatching;
    Activity saveActivity = currentActivity;

    ownerThread = Thread.currentThread();
    dispatching = true;
    currentActivity = activity;
    
    try
    {
      ActivityTask task = state.next(activity);
      // With depth zero the loop keeps taking tasks until state.next returns null; with any other
      // depth it runs at most one task and leaves.
      do
      {
        if(task == null)
        {
          return;
        }
        BuildFlags.run(TAG, new ActivityTaskRunnable(this, task, activity));
        task = state.next(activity);
      }
      while(currentDepth == 0);
    }
    finally
    {
      ownerThread = saveThread;
      dispatching = saveDispatching;
      currentActivity = saveActivity;
    }
  }

  public void enqueue(final Runnable runnable)
  {
    executor.execute(runnable);
  }

  /**
   * Enforced only when strictThreading is on; it then logs and throws unless the caller is the
   * thread currently inside runLocked, runGuarded or dispatchTasks.
   */
  public void checkThread()
  {
    if(FeatureFlags.strictThreading)
    {
      synchronized(this)
      {
        if(ownerThread != Thread.currentThread())
        {
          Log2.error(TAG, strings[6]);
          throw new IllegalStateException(strings[7]);
        }
      }
    }
  }

  public synchronized void verifyActivity(final Activity activity)
  {
    if(state.getActivity() != activity)
    {
      Log2.error(TAG, strings[5]);
      throw new IllegalStateException(strings[4]);
    }
  }

  /**
   * Checks the thread first, then that the call happens inside runGuarded or dispatchTasks.
   */
  public synchronized void checkDispatching()
  {
    checkThread();
    if(!dispatching)
    {
      Log2.error(TAG, strings[2]);
      throw new IllegalStateException(strings[1]);
    }
  }

  /**
   * Each call returns a new Relay bound to this host.
   */
  public Relay relay()
  {
    return new Relay(this);
  }
}

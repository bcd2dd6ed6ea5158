/*
 * Keeps one process-wide stack of Activity instances that callers push as they start, and finishes
 * or removes them by position or by class. Every method except hasActivities and finishActivity's
 * finish step does its work while holding the stack's own lock. Nested calls, such as finishAll
 * into finishTop or removeIfRunning into the other two, rely on that lock being reentrant. The
 * bottom entry is the first one pushed and the top is the most recent.
 */
package com.dalnezo.makefont.commutil;

import android.app.Activity;

import java.util.Stack;

/**
 * It is used to manage activities. 
 */
public class ActivityStack {
	
	/**
	 * Shared by all callers, and also the monitor that makes each compound operation below atomic.
	 */
	private static final Stack<Activity> stack = new Stack<Activity>();
	
	public static void finishAll(){
	    synchronized (stack) {
	        // Each pass pops one entry through finishTop, so the loop ends once the stack is
	        // empty.
	        while (!stack.isEmpty()) {
                finishTop();
            }
        }
	}
	
	public static void finishAllExcept(Class<? extends Activity> cls){
	    synchronized (stack) {
	        Stack<Activity> remaining = new Stack<Activity>();
	        // Pops top-down into a second stack and then pushes back, which reverses the order
	        // twice, so kept activities end in their original order.
	        while (!stack.isEmpty()) {
                Activity a = stack.pop();
                if (cls != null && a != null) {
                    // An exact class match is required, so a subclass of cls is finished too.
                    if (!cls.equals(a.getClass())) {
                        a.finish();
                    } else {
                        remaining.push(a);
                    }
                }
            }
            while (!remaining.isEmpty()) {
                stack.push(remaining.pop());
            }
        }
	}

	public static void finishTop(){
	    synchronized (stack) {
	        // Throws EmptyStackException when nothing is on the stack; finishAll checks isEmpty
	        // before each call.
	        Activity a = stack.pop();
            if(a != null && !a.isFinishing()){
                a.finish();
            }
        }
	}
	
	public static boolean containsSameActivity(Activity current){
	    synchronized (stack) {
	        for (Activity activity : stack) {
                // Compares class names, so any instance of the same class matches, not only the
                // same object; a null argument always gives false.
                if(current != null && current.getClass().getName().equals(activity.getClass().getName())){
                    return true;
                }
            }
        }
		
		return false;
	}
	
	public static boolean isActivityRunning(Class<? extends Activity> cls){
	    synchronized (stack) {
            for (Activity activity : stack) {
                // Entries that are already finishing do not count as running.
                if(activity.getClass().equals(cls) && !activity.isFinishing()){
                    return true;
                }
            }
        }
        return false;
	}

	public static void finishActivity(Activity activity) {
	    // Finishes first, then removes the first equal entry; an activity that was never pushed is
	    // only finished.
	    if(!activity.isFinishing()){
            activity.finish();
        }
        synchronized (stack) {
            stack.remove(activity);
        }
	}
	
	public static void removeActivities(Class<? extends Activity> cls){
	    synchronized (stack) {
	        Stack<Activity> other = new Stack<Activity>();
	        // Iteration runs bottom to top, so pushing the kept entries into the new stack
	        // preserves their order.
	        for (Activity activity : stack) {
	            if(activity.getClass().equals(cls)){
	                if(!activity.isFinishing()){
	                    activity.finish();
	                }
	            }else{
	                other.push(activity);
	            }
            }
	        
	        // The stack is rebuilt only after the loop, because changing it while iterating would
	        // make the iterator throw.
	        stack.clear();
	        stack.addAll(other);
        }
	}
	
	public static Activity currentActivity(){
	    synchronized (stack) {
            return stack.isEmpty() ? null : stack.peek();
        }
	}
	
	public static void pushActivity(Activity activity){
	    synchronized (stack) {
            stack.push(activity);
        }
	}
	
	public static void finishUntil(Class<? extends Activity> cls) {
	    synchronized (stack) {
            // Compares Class objects by identity, so only an exact class stops the loop; if none
            // matches, every entry is finished and the stack ends empty.
            while (!stack.isEmpty() && stack.peek().getClass() != cls) {
                stack.pop().finish();
            }
        }
	}
	
	public static boolean isRootOfSameClass(Activity curr){
	    synchronized (stack) {
            if (stack.size() > 0) {
                // Index 0 is the bottom, the first activity pushed.
                return stack.get(0).getClass().equals(curr.getClass());
            }
        }
		return false;
	}

    public static boolean hasActivities() {
        return stack.size() > 0;
    }

    /**
     * Remove the specified {@link Activity} if it is running.
     */
    public static void removeIfRunning(Class<? extends Activity> cls){
        synchronized (stack) {
            // Holding the lock across both calls keeps another thread from changing the stack
            // between the check and the removal.
            if (isActivityRunning(cls))
                removeActivities(cls);
        }
    }
}

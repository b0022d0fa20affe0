package com.bea.control;

import org.apache.beehive.controls.runtime.bean.ControlBean;
import org.apache.beehive.controls.runtime.bean.ImplInitializer;

/**
 * Connects a TimerControlImpl to its bean: the Callback notifier it fires through, and the
 * TimerSettings values on the bean as its starting values.
 */
public class TimerControlImplInitializer extends ImplInitializer {

    @Override
	public void initServices( ControlBean bean, Object target)
    {
    	TimerControlImpl impl = ( TimerControlImpl )target;

    	// The superclass wiring runs before this class reads the bean.
    	super.initServices(bean, impl);
    	// Only valid for beans of TimerControlBean; any other bean fails this cast.
    	TimerControlBean timerBean = ( TimerControlBean )bean;

    	// Any CallbackNotifier of the bean reads the listener from the bean's registered notifier
    	// and runs the bean's interceptor list, so the events go out as the bean's own.
    	impl.client = timerBean.new CallbackNotifier();

    	// Unset settings read as the TimerSettings defaults; a non-empty text form wins.
    	String timeout = timerBean.getTimerSettingTimeout();
    	if ( timeout.length() > 0 )
    	    impl.setTimeout(timeout);
    	else
    	    impl.setTimeout(timerBean.getTimerSettingTimeoutSeconds());
    	// Same rule for the period: non-empty text wins, else the seconds, where 0 means no
    	// repeat.
    	String repeatsEvery = timerBean.getTimerSettingRepeatsEvery();
    	if ( repeatsEvery.length() > 0 )
    	    impl.setRepeatsEvery(repeatsEvery);
    	else
    	    impl.setRepeatsEvery(timerBean.getTimerSettingRepeatsEverySeconds());
    	impl.setCoalesceEvents(timerBean.isTimerSettingCoalesceEvents());
    }

    @Override
	public void resetServices( ControlBean bean, Object target)
    {
    	TimerControlImpl impl = ( TimerControlImpl )target;

    	// Superclass reset first, then the timer thread is stopped and the notifier dropped.
    	super.resetServices(bean, impl);
    	// A dropped implementation must not keep firing.
    	impl.stop();
    	impl.client = null;
    }
}

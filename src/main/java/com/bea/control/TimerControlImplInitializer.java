package com.bea.control;

import java.util.function.Supplier;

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

    	super.initServices(bean, impl);
    	TimerControlBean timerBean = ( TimerControlBean )bean;

    	// Any CallbackNotifier of the bean reads the listener from the bean's registered notifier
    	// and runs the bean's interceptor list, so the events go out as the bean's own.
    	impl.client = timerBean.new CallbackNotifier();

    	String timeout = setting(timerBean::getTimerSettingTimeout, "");
    	if ( timeout.length() > 0 )
    	    impl.setTimeout(timeout);
    	else
    	    impl.setTimeout(setting(timerBean::getTimerSettingTimeoutSeconds, 0L));
    	String repeatsEvery = setting(timerBean::getTimerSettingRepeatsEvery, "");
    	if ( repeatsEvery.length() > 0 )
    	    impl.setRepeatsEvery(repeatsEvery);
    	else
    	    impl.setRepeatsEvery(setting(timerBean::getTimerSettingRepeatsEverySeconds, 0L));
    	impl.setCoalesceEvents(setting(timerBean::isTimerSettingCoalesceEvents, false));
    }

    @Override
	public void resetServices( ControlBean bean, Object target)
    {
    	TimerControlImpl impl = ( TimerControlImpl )target;

    	super.resetServices(bean, impl);
    	// A dropped implementation must not keep firing.
    	impl.stop();
    	impl.client = null;
    }

    /**
     * The bean's getters unbox without a null check, so an unset long or boolean property throws
     * NullPointerException; it then takes the TimerSettings default.
     */
    private static <T> T setting( Supplier<T> getter, T unset )
    {
        try {
            T value = getter.get();
            return value != null ? value : unset;
        }
        catch ( NullPointerException notSet ) {
            return unset;
        }
    }
}

package com.calneno.common.framework.livevw;

import androidx.lifecycle.ViewModel;

/**
 * Base of the app's ViewModels. They are obtained through ViewModelProviders, so subclasses keep a
 * public no-arg constructor.
 */
public class RxLifeViewModel extends ViewModel {
}

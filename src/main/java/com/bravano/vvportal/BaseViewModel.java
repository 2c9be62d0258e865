package com.bravano.vvportal;

import androidx.lifecycle.ViewModel;

/** The app's view models. */
public class BaseViewModel extends ViewModel {
}

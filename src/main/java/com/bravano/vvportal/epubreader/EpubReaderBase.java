/*
 * Declares an empty view model that adds nothing to BaseViewModel.
 */
package com.bravano.vvportal.epubreader;

import com.bravano.vvportal.BaseViewModel;

public class EpubReaderBase extends BaseViewModel {
}

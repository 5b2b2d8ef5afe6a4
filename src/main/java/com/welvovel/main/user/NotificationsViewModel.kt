/*
 * Declares a view model with no members beyond BaseViewModel.
 */
package com.welvovel.main.user

import com.welvovel.base.ui.BaseViewModel

class NotificationsViewModel : BaseViewModel() {
}

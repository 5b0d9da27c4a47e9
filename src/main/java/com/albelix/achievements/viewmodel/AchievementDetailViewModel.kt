package com.albelix.achievements.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.albelix.api.BaseApiClient
import com.albelix.api.MFResponseError

/**
 * Loads one achievement badge for the detail screen. Results are posted from the request's thread;
 * errorString holds the text of the last error when showError turns true.
 */
class AchievementDetailViewModel : ViewModel() {

    private val loading = MutableLiveData<Boolean>()
    private val error = MutableLiveData<Boolean>()
    private val badge = MutableLiveData<Badge>()

    val isLoading: LiveData<Boolean> get() = loading
    val showError: LiveData<Boolean> get() = error
    val badgeInfo: LiveData<Badge> get() = badge
    var errorString: String = ""
        private set

    /** Loads (again) the badge with the id; called on the main thread. */
    fun setAchievementId(id: String) {
        loading.value = true
        error.value = false
        BadgeRequest(object : BaseApiClient.Listener<BadgeRequest> {
            override fun onSuccessResponse(request: BaseApiClient, response: BadgeRequest) {
                badge.postValue(response.badge)
                loading.postValue(false)
            }

            override fun onErrorResponse(request: BaseApiClient, mfError: MFResponseError) {
                errorString = mfError.description
                loading.postValue(false)
                error.postValue(true)
            }
        }, id).fire()
    }
}

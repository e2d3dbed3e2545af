package com.welrovan.smart.android.dytheme.vm

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.welrovan.smart.android.dytheme.model.DySectionItem
import com.welrovan.smart.android.dytheme.utils.isNetworkAvailable
import kotlinx.coroutines.launch

/**
 * Builds the final section list from the fixed sections plus the loaded items, always placing
 * topSection last.
 */
class SectionLoadCallback<T>(
    private val sectionList: List<DySectionItem<T>>,
    private val topSection: DySectionItem<T>,
    private val viewModel: DyViewModelX<T>,
    private val context: Context
) {
    operator fun invoke(list: List<T>, recentOnly: Boolean) {
        // Copied so the list passed in stays unchanged between calls.
        val sections = sectionList.toMutableList()

        if (list.isNotEmpty()) {


            if (!recentOnly) {

                // A full load adds the items as a recent section ahead of topSection.
                sections.add(
                    DySectionItem(
                        DyViewModelX.recentCaption,
                        SECTION_RECENT,
                        list
                    )
                )
                sections.add(topSection)

                viewModel.sections.postValue(sections)

                println("loaded sectionList2 items ${sections.size}")

                viewModel.errorState.postValue(false)
            } else {

                sections.add(topSection)

                viewModel.sections.postValue(sections)

                viewModel.recentItems.postValue(list)

                // A short list while offline is reported as an error
                viewModel.errorState.postValue(list.size < 50 && !context.isNetworkAvailable())

            }
        } else {

            when {
                recentOnly -> {
                    // An empty recent-only result posts nothing here and hands over to
                    // retryEmptySections.
                    viewModel.viewModelScope.launch{ retryEmptySections(viewModel) }
                }

                else -> {

                    sections.add(topSection)

                    println("loaded sectionList3 items ${sections.size}")

                    viewModel.sections.postValue(sections)

                    // With no items, the error flag depends only on whether the network is down.
                    viewModel.errorState.postValue(!context.isNetworkAvailable())

                }
            }
        }
    }
}

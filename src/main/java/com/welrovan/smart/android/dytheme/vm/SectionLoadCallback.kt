package com.welrovan.smart.android.dytheme.vm

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.welrovan.smart.android.dytheme.model.DySectionItem
import com.welrovan.smart.android.dytheme.utils.isNetworkAvailable
import kotlinx.coroutines.launch

/**
 * Builds the final section list from the fixed sections plus the loaded items, always placing
 * section3 last.
 */
class SectionLoadCallback<T>(
    private val sectionList: List<DySectionItem<T>>,
    private val section3: DySectionItem<T>,
    private val viewModel: DyViewModelX<T>,
    private val context: Context
) {
    operator fun invoke(list: List<T>, recentOnly: Boolean) {
        // Copied so the list passed in stays unchanged between calls.
        val sectionList2 = sectionList.toMutableList()

        if (list.isNotEmpty()) {


            if (!recentOnly) {

                // A full load adds the items as a recent section of type 2 ahead of section3.
                sectionList2.add(
                    DySectionItem(
                        DyViewModelX.recentCaption,
                        2,
                        list
                    )
                )
                sectionList2.add(section3)

                viewModel.sections.postValue(sectionList2)

                println("loaded sectionList2 items ${sectionList2.size}")

                viewModel.errorState.postValue(false)
            } else {

                sectionList2.add(section3)

                viewModel.sections.postValue(sectionList2)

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

                    sectionList2.add(section3)

                    println("loaded sectionList3 items ${sectionList2.size}")

                    viewModel.sections.postValue(sectionList2)

                    // With no items, the error flag depends only on whether the network is down.
                    viewModel.errorState.postValue(!context.isNetworkAvailable())

                }
            }
        }
    }
}

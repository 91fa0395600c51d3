/*
 * Handles a category tap: it saves the item's key and icon as the selected scooter, updates the
 * header when an activity is attached, and then selects the category by id in the view model.
 */
package app.ui

import app.util2.PreferenceStore
import com.DalmeVia.ScooterHelper.model.CategoryItem

internal class CategoryClickListener(
    private val owner: MainFragment
) : (CategoryItem, Int) -> Unit {
    override fun invoke(item: CategoryItem, index: Int) {
        PreferenceStore.instance.setSelectedScooter(
            item.key,
            item.icon
        )
        owner.getActivityOrNull()?.updateHeader(item.key, item.icon)
        owner.viewModel.selectCategory(item.id)
    }
}

/*
 * Shows a dialog with a four-column grid of categories and reports the tapped position back to the
 * target fragment. newInstance flattens the items into parallel key and icon string lists in the
 * arguments, and onCreate zips them back into CategoryItem objects. onCreateView inflates the
 * holder layout, and onActivityCreated then attaches the grid and adapter. A pick sends an OK
 * result with the position through the target's onActivityResult and then dismisses.
 */
package app.dialog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.DalmeVia.ScooterHelper.R
import com.DalmeVia.ScooterHelper.fragment.CategoryListFragment
import com.DalmeVia.ScooterHelper.model.CategoryItem

/**
 * 類別選擇的 Dialog Fragment，選取的位置以 "category_position" 回傳給 target fragment。
 */
class CategoryPickerFragment : AppCompatDialogFragment() {

    private lateinit var recyclerView: RecyclerView
    /**
     * Rebuilt from the keys and icons that newInstance keeps in arguments, so a picker recreated
     * after rotation or a restored process shows the same list.
     */
    private lateinit var mCategoryList: List<CategoryItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // zip pairs keys and icons by index; newInstance builds both lists from the same source
        // list, so their lengths match and positions follow that list's order.
        mCategoryList = args.getStringArrayList("keys")!!.zip(args.getStringArrayList("icons")!!) { key, icon -> CategoryItem(key, icon) }
        // setStyle runs here, before the dialog is built, so that the no-title alert theme takes
        // effect.
        setStyle(STYLE_NO_TITLE, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(R.layout.recycler_view, container, false)
        recyclerView = layout.findViewById(R.id.recycler_view)
        return layout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val context = context ?: return
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        // The position is an index into mCategoryList, and so into the list given to newInstance.
        // The dialog dismisses after any pick, but a result is delivered only when a target
        // fragment is set.
        recyclerView.adapter = CategoryListFragment.CategoryAdapter(context = context, categoryList = mCategoryList,
            onSelect = { position ->
                val requestCode = this@CategoryPickerFragment.targetRequestCode
                val targetFragment = this@CategoryPickerFragment.targetFragment
                if (targetFragment != null) {
                    val intent = Intent().apply {
                        putExtra("category_position", position)
                    }
                    targetFragment.onActivityResult(requestCode, Activity.RESULT_OK, intent)
                }
                dismiss()
            })
    }

    companion object {

        @JvmStatic
        fun newInstance(list: List<CategoryItem>): CategoryPickerFragment {
            val fragment = CategoryPickerFragment()
            // The list shows only each item's key and icon.
            fragment.arguments = Bundle().apply {
                putStringArrayList("keys", list.mapTo(ArrayList()) { it.key })
                putStringArrayList("icons", list.mapTo(ArrayList()) { it.icon ?: "" })
            }
            return fragment
        }
    }
}

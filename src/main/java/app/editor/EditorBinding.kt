/*
 * Inflates the editor layout without a parent and resolves every child view in the property
 * initialisers, so each field is ready as soon as inflate returns. The private constructor leaves
 * inflate as the only way to get one.
 */
package app.editor

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.brarolor.emojilettermaker.R

/**
 * The sketch editor's views (layout editor.xml), looked up once after inflating.
 */
class EditorBinding private constructor(val root: View) {
    /**
     * An id missing from the layout makes construction fail at once, because each field has a
     * non-null type.
     */
    val editArea: View = root.findViewById(R.id.edit_area)
    val repeatInsertButton: View = root.findViewById(R.id.repeat_insert_button)
    val myRecyclerView: RecyclerView = root.findViewById(R.id.my_recycler_view)
    val buttonLeft: ImageButton = root.findViewById(R.id.left)
    val buttonRight: ImageButton = root.findViewById(R.id.right)
    val buttonSpace: ImageButton = root.findViewById(R.id.keyboard_space)
    val buttonHairSpace: ImageButton = root.findViewById(R.id.keyboard_hair_space)
    val buttonEnter: ImageButton = root.findViewById(R.id.keyboard_enter)
    val buttonDelete: ImageButton = root.findViewById(R.id.keyboard_delete)
    val buttonInsert: ImageButton = root.findViewById(R.id.insertButton)

    companion object {
        // The root is inflated unattached, so the caller must add it to a container, for example
        // as an activity's content view.
        fun inflate(inflater: LayoutInflater) = EditorBinding(inflater.inflate(R.layout.editor, null, false))
    }
}

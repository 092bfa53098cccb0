/*
 * Bottom sheet offering camera or gallery. A tap stores the choice in selectedOption and dismisses
 * the sheet, so the opener reads it afterwards.
 */
package sb.exalla.view.dialogs

import android.content.Context
import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import sb.exalla.R

/**
 * Escolha da origem da foto: [selectedOption] 0 = câmera, 1 = galeria, -1 = nenhuma.
 */
class SelectImageSourceBottomSheetDialog(context: Context) : BottomSheetDialog(context) {

    /**
     * Stays -1 when the sheet closes without either option being tapped.
     */
    var selectedOption = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_image_source_bottom_sheet_layout)

        findViewById<View>(R.id.opcao_camera)?.setOnClickListener {
            selectedOption = 0
            dismiss()
        }
        findViewById<View>(R.id.opcao_galeria)?.setOnClickListener {
            selectedOption = 1
            dismiss()
        }
    }
}

/*
 * Shows the address held in the CadastroFormData that arrives under the "formValues" argument, and
 * moves on to AcessoFormFragment when continue is pressed. onViewCreated reads that argument and
 * fills the seven text fields from it. The button calls salvarEndereco, which calls abrirAcesso,
 * which passes the same form object to the next screen through the host NovoCadastroActivity. The
 * progress-bar helpers post their visibility changes to the main thread.
 */
package sb.exalla.view.login.novocadastro.cadastroforms

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import sb.exalla.R
import sb.exalla.view.login.novocadastro.CadastroFormData
import sb.exalla.view.login.novocadastro.NovoCadastroActivity

class ConferenciaEnderecoFormFragment : Fragment() {

    /**
     * Assigned in onViewCreated; because it is lateinit, reading it before then throws.
     */
    private lateinit var cadastroFormData: CadastroFormData

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.conferencia_endereco_form_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the arguments have no "formValues" entry, so the previous screen must
        // always supply one.
        cadastroFormData = arguments?.getSerializable("formValues") as CadastroFormData

        requireView().findViewById<TextInputEditText>(R.id.endereco).setText(cadastroFormData.logradouro)
        requireView().findViewById<TextInputEditText>(R.id.numero).setText(cadastroFormData.numero)
        requireView().findViewById<TextInputEditText>(R.id.bairro).setText(cadastroFormData.bairro)
        requireView().findViewById<TextInputEditText>(R.id.complemento).setText(cadastroFormData.complemento)
        requireView().findViewById<TextInputEditText>(R.id.cidade).setText(cadastroFormData.cidade)
        requireView().findViewById<TextInputEditText>(R.id.referencia).setText(cadastroFormData.pontoReferencia)
        requireView().findViewById<TextInputEditText>(R.id.estado).setText(cadastroFormData.estado)

        requireView().findViewById<Button>(R.id.continuar_btn).setOnClickListener { salvarEndereco() }
    }

    /**
     * Puts cadastroFormData back into this fragment's own arguments Bundle and hands that same
     * Bundle to the new AcessoFormFragment. The host activity then swaps the new fragment into
     * R.id.root; the cast throws if the host is not a NovoCadastroActivity.
     */
    private fun abrirAcesso() {
        (activity as NovoCadastroActivity).replaceFragment(AcessoFormFragment().apply { arguments = this@ConferenciaEnderecoFormFragment.arguments?.apply { putSerializable("formValues", cadastroFormData) } }, R.id.root)
    }

    private fun salvarEndereco() {
        abrirAcesso()
    }

    override fun onResume() {
        super.onResume()
        activity?.title = getString(R.string.view_cliente_cadastro_conferencia_title)
    }

    /**
     * Posting to the main looper lets this be called from any thread. requireView inside the
     * posted block throws if the view is gone by the time the block runs.
     */
    private fun showProgressBar() {
        Handler(Looper.getMainLooper()).post {
            requireView().findViewById<FrameLayout>(R.id.centerProgressBar)?.visibility = View.VISIBLE
        }
    }

    private fun hideProgressBar() {
        Handler(Looper.getMainLooper()).post {
            requireView().findViewById<FrameLayout>(R.id.centerProgressBar)?.visibility = View.GONE
        }
    }
}

/*
 * Hosts the sign-up steps. It creates one CadastroFormData, hands it to the first step under
 * "formValues", and offers replaceFragment/changeFragment so steps advance with a back-stack
 * entry. lastFragmentName records the step shown before each move, forward or back.
 */
package sb.exalla.view.login.novocadastro

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import sb.core.foundation.SBApplication
import sb.core.view.BaseActivity
import sb.exalla.R
import sb.exalla.model.Cliente
import sb.exalla.utils.SingletonIdGenerator
import sb.exalla.view.login.novocadastro.cadastroforms.TipoPessoaFormFragment

/**
 * Cadastro do usuário, um passo (fragment de cadastroforms) por vez no container R.id.root, começando pelo tipo de pessoa.
 * Com o extra "cadastroComplementar" o usuário logado completa o cadastro pendente (MainActivityMenu.completarCadastro).
 */
class NovoCadastroActivity : BaseActivity() {

    lateinit var cadastroFormData: CadastroFormData

    // Nome (simpleName) do passo que estava na tela antes do atual, ao avançar ou ao voltar
    var lastFragmentName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.novo_cadastro_activity_layout)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        cadastroFormData = CadastroFormData(SingletonIdGenerator.generate())
        // A complementary sign-up starts with the logged client's e-mail and phone. Null values
        // become empty strings.
        if (intent.getBooleanExtra("cadastroComplementar", false)) {
            cadastroFormData.cadastroComplementar = true
            (SBApplication.getAuthHandler().loggedUser?.session?.get("cliente") as Cliente?)?.let {
                cadastroFormData.email = it.email ?: ""
                cadastroFormData.telefone = it.telefone ?: ""
            }
        }

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // current step. Adding again would stack a second TipoPessoaFormFragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.root, TipoPessoaFormFragment().apply {
                        arguments = Bundle().apply { putSerializable("formValues", cadastroFormData) }
                    }, TipoPessoaFormFragment::class.java.simpleName)
                    .commit()
        }
    }

    fun replaceFragment(fragment: Fragment, container: Int) {
        // Read before the replace, since afterwards the container holds the new step.
        lastFragmentName = supportFragmentManager.findFragmentById(container)?.javaClass?.simpleName ?: ""
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(container, fragment, fragment.javaClass.simpleName)
                .addToBackStack(fragment.javaClass.simpleName)
                .commit()
    }

    fun changeFragment(fragment: Fragment) = replaceFragment(fragment, R.id.root)

    override fun onBackPressed() {
        // Also read before super pops the back stack.
        lastFragmentName = supportFragmentManager.findFragmentById(R.id.root)?.javaClass?.simpleName ?: ""
        super.onBackPressed()
    }
}

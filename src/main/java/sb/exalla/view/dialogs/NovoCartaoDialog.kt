/*
 * Shows a non-cancelable dialog for entering a card number, holder name and CPF, plus an expiry
 * month and year picked from spinners. The card-number watcher checks the number on each change,
 * sets formIsValid and swaps the issuer icon, while a focus listener masks or unmasks the number.
 * On confirm, finalizarAddCartao copies the inputs into the passed SalvarCartaoClienteDataClass
 * and blocks cards already stored in Cartao. It then either dismisses at once or saves through
 * ManageCreditCard and dismisses when that finishes. cancelado and numeroCartaoAdicionado are
 * public and describe the outcome, and finalizarAddCartao needs onCreate to have run first,
 * because both adapters are lateinit.
 */
package sb.exalla.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

import java.util.Calendar

import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.business.DateHelper
import sb.exalla.core.FieldMask
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.dataClasses.SalvarCartaoClienteDataClass
import sb.exalla.model.Cartao
import sb.exalla.model.Cliente
import sb.exalla.utils.CardValidator
import sb.exalla.utils.CpfCnpjMask
import sb.exalla.utils.CreditCardMask
import sb.exalla.utils.ManageCreditCard

/**
 * saveCard forces the card to be saved even when the checkbox is unchecked or hidden.
 */
class NovoCartaoDialog(
        internal val activity: Activity,
        private val salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass,
        private val saveCard: Boolean
): Dialog(activity, R.style.MaterialDialog) {
    private val dateHelper = DateHelper()
    /**
     * The logged-in session must hold a Cliente under "cliente", because onCreate and
     * finalizarAddCartao cast it without a null check.
     */
    private val authHandler = SBApplication.getIocContainer().get("authHandler") as ExallaAuthHandler

    private val cardValidator = CardValidator()

    private var salvarCartao = false
    /**
     * Reflects only the card-number check from the last text change; it starts false, so
     * confirming before typing only shows the error toast.
     */
    private var formIsValid = false

    private lateinit var anosAdapter: ArrayAdapter<String>
    private lateinit var mesesAdapter: ArrayAdapter<String>
    /**
     * Limit while the field has focus and holds bare digits; after focus leaves, the field allows
     * creditCardMaxDigits to make room for the spaces the mask adds.
     */
    private val creditCardDefaultDigits = 16  //Credit card number length: 16 digits
    private val creditCardMaxDigits = 20

    var numeroCartaoAdicionado = ""
    /**
     * Starts true and becomes false only after a submit whose number and expiry both pass.
     */
    var cancelado = true

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(false)

        setContentView(R.layout.novo_cartao_dialog_layout)

        //pre fill with user's current cpf
        findViewById<TextInputEditText>(R.id.cpf_input).setText(CpfCnpjMask().putMask((authHandler.loggedUser?.session?.get("cliente") as Cliente).cpf_cnpj))

        findViewById<TextInputEditText>(R.id.cpf_input).addTextChangedListener(FieldMask.insert(findViewById<TextInputEditText>(R.id.cpf_input)))
        findViewById<TextInputEditText>(R.id.num_cartao_input).addTextChangedListener(object : TextWatcher {
            // Length before the edit; onTextChanged compares it with the new length to detect a
            // deletion.
            private var oldCreditCardDimen = 0

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                //the new inserted character will not be shown on text length yet
                oldCreditCardDimen = p0!!.length
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // validNumCartao also updates formIsValid as a side effect.
                findViewById<TextInputEditText>(R.id.num_cartao_input).error = validNumCartao(p0.toString())
                var issuer = cardValidator.getIssuer(p0.toString())
                findViewById<ImageView>(R.id.bandeira_cartao).setImageResource(cardValidator.getBandeiraIcone(issuer))

                //when characters are removed, strip the mask spaces and move the cursor to the end
                if (p0!!.length < oldCreditCardDimen && p0.length < creditCardMaxDigits) {
                    findViewById<TextInputEditText>(R.id.num_cartao_input).setText(findViewById<TextInputEditText>(R.id.num_cartao_input).text.toString().replace(" ", ""))
                    if (findViewById<TextInputEditText>(R.id.num_cartao_input).text!!.length != -1) {
                        findViewById<TextInputEditText>(R.id.num_cartao_input).setSelection(findViewById<TextInputEditText>(R.id.num_cartao_input).text!!.length)
                    }
                }
            }

        })

        findViewById<TextInputEditText>(R.id.num_cartao_input).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                val editText = p0 as EditText
                val text: CharSequence = editText.text
                // On blur with unmasked text, the field widens to 20 characters and the mask is
                // applied; on focus, or if the text already has spaces, it narrows to 16.
                if (!hasFocus && !text.contains(" ")) {
                    editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(creditCardMaxDigits))
                    editText.setText(CreditCardMask.putMask(editText.text.toString()))
                } else {
                    editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(creditCardDefaultDigits))
                }

                // lastIndex is -1 for empty text, so the cursor is moved only when there is text.
                if (editText.text.lastIndex != -1) {
                    editText.setSelection(editText.text.lastIndex)
                }
            }
        }

        // Init meses de vencimento
        mesesAdapter = ArrayAdapter(context, android.R.layout.simple_list_item_1)

        // Init anos de vencimento
        anosAdapter = ArrayAdapter(context, android.R.layout.simple_list_item_1)

        // If currentYear is N, the year spinner lists N through N+20, which is 21 entries.
        val anoAtual = dateHelper.currentYear
        //Preenche o adapter para o spinner do mes de vencimento do cartao de credito
        for (i in 1..12) {
            // Zero-padding keeps every month two characters long, so year plus month in
            // validateDate is always a six-digit yyyyMM value.
            if (i < 10)
                mesesAdapter.add("0$i")
            else
                mesesAdapter.add(i.toString())
        }

        // Preenche o adapter para o spinner do ano de vencimento do cartao de credito
        // Permite selecionar do ano atual ate 20 anos a frente
        for (ano in anoAtual.toInt()..(anoAtual.toInt() + 20)) {
            anosAdapter.add(ano.toString())
        }

        findViewById<Spinner>(R.id.cartao_mes_venc).adapter = mesesAdapter
        findViewById<Spinner>(R.id.cartao_ano_venc).adapter = anosAdapter

        findViewById<MaterialButton>(R.id.add_cartao).setOnClickListener {
            finalizarAddCartao()
        }

        findViewById<CheckBox>(R.id.salvar_cartao_checkbox).setOnCheckedChangeListener { _, isChecked ->
            salvarCartao = isChecked
        }

        findViewById<MaterialButton>(R.id.cancelarBtn).setOnClickListener {
            cancelado = true
            dismiss()
        }
    }

    private fun validNumCartao(numCartao: String) : String? {
        if (cardValidator.check(numCartao)) {
            formIsValid = true
            return null
        } else {
            formIsValid = false
            return context.getString(R.string.dadoscartaodialog_num_cartao_invalido)
        }
    }

    private fun validateDate() : Boolean {
        // Both sides become yyyyMM numbers, so a card expiring in the current month gives equal
        // values and passes the >= test.
        val mesDeHoje: String = DateFormat.format("MM", Calendar.getInstance().time) as String
        val anoDeHoje: String = DateFormat.format("yyyy", Calendar.getInstance().time) as String
        val vencimentoDeHoje = anoDeHoje+mesDeHoje

        val vencCartao = StringBuilder().append(anosAdapter.getItem(findViewById<Spinner>(R.id.cartao_ano_venc).selectedItemPosition) as String)
                .append(mesesAdapter.getItem(findViewById<Spinner>(R.id.cartao_mes_venc).selectedItemPosition))
                .toString()

        //compare both dates as yyyyMM integers
        return vencCartao.toInt() >= vencimentoDeHoje.toInt()
    }

    /**
     * Matches stored cards on expiry year, month, issuer bandeira and the hidden form of the
     * number from hideCardNum, so the number is compared the way it is stored.
     */
    private fun cartaoExiste() : Boolean {
        return Cartao.get("anoVenc = ? and mesVenc = ? and bandeira = ? and numero = ?",
                anosAdapter.getItem(findViewById<Spinner>(R.id.cartao_ano_venc).selectedItemPosition),
                mesesAdapter.getItem(findViewById<Spinner>(R.id.cartao_mes_venc).selectedItemPosition),
                cardValidator.getIssuer(findViewById<TextInputEditText>(R.id.num_cartao_input).text.toString()).bandeira,
                cardValidator.hideCardNum(findViewById<TextInputEditText>(R.id.num_cartao_input).text.toString())) != null
    }

    internal fun finalizarAddCartao() {
        // The number and the expiry must both pass; otherwise only the toast at the end is shown
        // and the dialog stays open.
        if (formIsValid && validateDate()) {
            // The number is copied as typed, including any mask spaces.
            salvarCartaoClienteDataClass.numeroCartao = findViewById<TextInputEditText>(R.id.num_cartao_input).text.toString()
            salvarCartaoClienteDataClass.anoVencimento = anosAdapter.getItem(findViewById<Spinner>(R.id.cartao_ano_venc).selectedItemPosition)!!
            salvarCartaoClienteDataClass.mesVencimento = mesesAdapter.getItem(findViewById<Spinner>(R.id.cartao_mes_venc).selectedItemPosition)!!
            salvarCartaoClienteDataClass.nomePortadorCartao = findViewById<TextInputEditText>(R.id.nome_cartao).text.toString()
            cancelado = false
            // A duplicate opens an alert and leaves this dialog open.
            if (cartaoExiste()) {
                AlertDialog.Builder(context, R.style.MaterialDialog)
                        .setTitle(R.string.erro_adicionar_cartao_title)
                        .setMessage(R.string.erro_adicionar_cartao_ja_add_msg)
                        .setNeutralButton(R.string.ok, null)
                        .create().show()
            } else {
                // The checkbox only counts while it is visible, so a checked but hidden box does
                // not cause a save.
                if (saveCard || (salvarCartao && findViewById<CheckBox>(R.id.salvar_cartao_checkbox).visibility == View.VISIBLE)) {
                    // The progress bar stays visible while the asynchronous call runs; dismissal
                    // happens in its completion handler.
                    findViewById<ProgressBar>(R.id.save_card_progress).visibility = View.VISIBLE

                    val cliente = authHandler.loggedUser?.session?.get("cliente") as Cliente
                    if (cliente.maxiPagoId.isNullOrBlank()) {
                        // Without a maxiPagoId, one is created first, and its completion goes to a
                        // closure that holds this dialog; this branch does not dismiss.
                        ManageCreditCard.createMaxipagoId(activity).invokeOnCompletion(NovoCartaoDialogFinalizarAddCartaoClosure(this))
                    } else {
                        ManageCreditCard.manterCartao(
                                salvarCartaoClienteDataClass,
                                activity,
                                null).invokeOnCompletion { numCartao ->
                            if (numCartao == null) {
                                numeroCartaoAdicionado = cardValidator.hideCardNum(salvarCartaoClienteDataClass.numeroCartao) ?: ""
                            }
                            dismiss()
                        }
                    }
                } else {
                    dismiss()
                }
            }
        } else {
            // Shown for an invalid card number or an expiry before the current month.
            Toast.makeText(activity, R.string.novo_cartao_dados_erro, Toast.LENGTH_SHORT).show()
        }
    }
}

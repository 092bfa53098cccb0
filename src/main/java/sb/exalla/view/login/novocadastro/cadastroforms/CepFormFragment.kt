/*
 * Collects the postal code (CEP) for a registration step, with a lookup by state, city and street
 * for users who don't know it. The fragment reads its form values from the arguments, checks the
 * masked CEP, fetches the matching address into the hosting activity's shared form data, and then
 * passes that data in the same bundle to EnderecoFormFragment. Search results fill cepList, which
 * backs the recycler adapter, and tapping a row copies that CEP into the input. Network calls run
 * in IO coroutines, and view changes are sent back to the main thread.
 */
package sb.exalla.view.login.novocadastro.cadastroforms

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.textfield.TextInputEditText
import java.util.ArrayList
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import sb.core.foundation.SBApplication
import sb.exalla.R
import sb.exalla.custom.ExallaEntityLoader
import sb.exalla.databinding.CepFormFragmentLayoutBinding
import sb.exalla.interfaces.ItemClickListener
import sb.exalla.model.Cep
import sb.exalla.utils.CEPMask
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.utils.NetworkRequester
import sb.exalla.view.adapters.ListaCepRecyclerAdapter
import sb.exalla.view.login.novocadastro.CadastroFormData
import sb.exalla.view.login.novocadastro.NovoCadastroActivity
import kotlin.properties.Delegates

class CepFormFragment : Fragment() {
    private lateinit var binding: CepFormFragmentLayoutBinding
    private lateinit var cadastroFormData: CadastroFormData
    /**
     * The loader is looked up by key in the app's container, and the cast throws if the registered
     * object is not an ExallaEntityLoader.
     */
    internal val entityLoader = SBApplication.getIocContainer().get("entityLoader") as ExallaEntityLoader
    internal val cepMask = CEPMask()
    private val networkRequester = NetworkRequester()
    private lateinit var adapter: ListaCepRecyclerAdapter
    /**
     * Holds the rows of the latest successful search, and row positions from the adapter index
     * into it.
     */
    internal val cepList: ArrayList<Cep> = ArrayList()
    /**
     * Each assignment scrolls the result list to its last row, even when the value is unchanged.
     * The value also survives a failed search, which the empty-result toast relies on.
     */
    private var cepListSize by Delegates.observable(0) {
            _, _, _ -> binding.listaLogradouro.scrollToPosition(cepList.size - 1)
    }

    internal fun hideKeyboard() {
        (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view?.windowToken, 0)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = CepFormFragmentLayoutBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SBApplication.injectDependencies(this)
        binding.lifecycleOwner = viewLifecycleOwner

        // The arguments must carry a CadastroFormData under "formValues"; if they don't, casting
        // null to this non-null type throws.
        cadastroFormData = arguments?.getSerializable("formValues") as CadastroFormData
        populateFields()

        adapter = ListaCepRecyclerAdapter(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                hideKeyboard()
                // Filling the input does not run validation, so the CEP is only checked when the
                // user continues.
                binding.cepInput.setText(cepList[position].numero)
                binding.pesquisaCepContainer.visibility = View.GONE
            }
        })
        binding.listaLogradouro.adapter = adapter
        binding.listaLogradouro.layoutManager = LinearLayoutManager(context)

        binding.semCep.setOnClickListener {
            binding.pesquisaCepContainer.visibility = View.VISIBLE
        }

        binding.buscarCepBtn.setOnClickListener {
            // Moves focus off the text inputs before their contents are read.
            binding.root.requestFocus()
            if (binding.logradouroInput.text!!.isNotEmpty() && binding.ufInput.text!!.isNotEmpty() &&
                    binding.cidadeInput.text!!.isNotEmpty()) {
                requestCep()
            } else {
                Toast.makeText(context, R.string.view_cliente_cadastro_cep_busca_form_invalido, Toast.LENGTH_SHORT).show()
            }
        }

        binding.continuarBtn.setOnClickListener {
            prepareAndContinue()
        }

        // Runs once at start, so an empty or unmasked CEP shows its error at once, and a valid
        // prefilled CEP is copied into cadastroFormData.
        validateFields()
    }

    /**
     * Masks the CEP if needed, shows the spinner and returns a Deferred whose IO work writes the
     * looked-up address into the activity's form data. Input with 8 or more characters and no mask
     * is masked first, while shorter input is left as typed.
     */
    internal fun requestEndereco(): Deferred<Unit> {
        if (!cepMask.hasMask(binding.cepInput.text!!.toString()) && binding.cepInput.text.toString().length >= 8) {
            binding.cepInput.setText(cepMask.putMask(binding.cepInput.text!!.toString()))
        }

        activity?.runOnUiThread {
            binding.progressBar.visibility = View.VISIBLE
        }

        // If this coroutine fails, the exception handler gets a callback that runs requestEndereco
        // again.
        return lifecycleScope.async(Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(requireActivity(), {requestEndereco()}, { })) {
            val cepWithoutMask = cepMask.removeMask(binding.cepInput.text.toString())

            // O endereço do CEP segue nos valores do formulário (EnderecoFormFragment e ConferenciaEnderecoFormFragment os mostram)
            entityLoader.callViaCEP("$cepWithoutMask/json").let {
                (activity as NovoCadastroActivity).cadastroFormData.apply {
                    // optString returns an empty string for a missing key, so an absent field
                    // clears the stored value and does not keep the old one. The "localidade" key
                    // fills cidade and "uf" fills estado.
                    logradouro = it.optString("logradouro"); complemento = it.optString("complemento"); bairro = it.optString("bairro")
                    cidade = it.optString("localidade"); estado = it.optString("uf")
                }
            }
        }
    }

    private fun requestCep() {
        // The host comes from a string resource filled with state, city and street, in that order.
        // The whole query lives in the host, so the endpoint is left empty.
        networkRequester.host = getString(R.string.viacep_request_host,
                requireView().findViewById<TextInputEditText>(R.id.uf_input).text.toString(),
                requireView().findViewById<TextInputEditText>(R.id.cidade_input).text.toString(),
                requireView().findViewById<TextInputEditText>(R.id.logradouro_input).text.toString())
        networkRequester.endpoint = ""
        networkRequester.httpMethod = "GET"
        val progressBarBuscaCep = requireView().findViewById<ProgressBar>(R.id.progress_bar_busca_cep)
        progressBarBuscaCep?.visibility = View.VISIBLE

        // The coroutine and the completion callback share this value, and it is read only after
        // the request has finished.
        var response: JSONArray? = null

        lifecycleScope.launch(Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(requireActivity(), {requestCep()}, { })) {
            response = networkRequester.request()
        }.invokeOnCompletion { activity?.runOnUiThread {
            // A null response means the request failed or returned nothing, and either case shows
            // the "no results" view.
            if (response != null) {
                val jsonArray = response as JSONArray
                cepList.clear()
                for (i in 0 until jsonArray.length()) {
                    val item = jsonArray[i]
                    // Every array element must be a JSONObject, or this cast throws.
                    val cep = Cep(item as JSONObject)

                    cepList.add(cep)
                }

                // Set before setData so the scroll observer fires for the new list.
                cepListSize = cepList.size

                adapter.setData(cepList)

                binding.nenhumCep.visibility = View.GONE
                binding.listaLogradouro.visibility = View.VISIBLE
            } else {
                binding.nenhumCep.visibility = View.VISIBLE
                binding.listaLogradouro.visibility = View.GONE
                // cepListSize still holds the last successful count. For example, a failure after
                // a 3-row search shows no toast, but a failure before any results, or after an
                // empty search, does.
                if (cepListSize == 0) {
                    Toast.makeText(requireActivity(), R.string.view_cliente_cadastro_cep_busca_sem_resultados, Toast.LENGTH_LONG
                    ).show()
                }
            }

            // The search spinner is hidden in both branches.
            val progressBar = requireView().findViewById<ProgressBar>(R.id.progress_bar_busca_cep)
            progressBar?.visibility = View.GONE
        } }
    }
    override fun onResume() {
        super.onResume()
        activity?.setTitle(getString(R.string.pedido_cliente_endereco))
    }

    private fun populateFields() {
        // An empty stored CEP leaves the input as it is.
        if (cadastroFormData.cep.isNotEmpty()) {
            binding.cepInput.setText(cadastroFormData.cep)
        }
    }

    internal fun validateFields(): Boolean {

        return validarCep()
    }

    private fun validarCep(): Boolean {
        // A null text skips this check and fails the mask check below.
        if(binding.cepInput.text?.length == 0) {
            binding.cepInput.error = getString(R.string.campo_obrigatorio)
            return false
        }
        if (!cepMask.hasMask(binding.cepInput.text.toString()))  {
            binding.cepInput.error = getString(R.string.view_cliente_cadastro_cep_invalido)
            return false
        }

        // Only a CEP that passed both checks is stored, and it goes into this fragment's copy of
        // the form data.
        cadastroFormData.cep = binding.cepInput.text.toString()
        binding.cepInput.error = null
        return true
    }

    internal fun prepareAndContinue() {
        // Nothing happens when validation fails; the field errors set by validarCep are the only
        // feedback.
        if(validateFields()){
            showProgressBar()
            val activity = activity as NovoCadastroActivity
            val enderecoFormFragment = EnderecoFormFragment()
            // This is this fragment's own arguments bundle, so updating it below changes it for
            // both fragments. If it is null, the next fragment gets null arguments.
            val bundle = arguments

            lifecycleScope.launch(
                    Dispatchers.IO + CoroutineExceptionHandlers.getCoroutineExceptionHandler(activity, {
                        prepareAndContinue()
                    }, { })
            ) {
                val requestAsync = requestEndereco()
                // Awaiting rethrows any failure from requestEndereco, so the completion handler
                // below sees it.
                requestAsync.await()
            }.invokeOnCompletion {
                hideProgressBar()
                // A non-null cause means the lookup failed or was cancelled, so the user stays on
                // this step with the spinner hidden.
                if (it != null) return@invokeOnCompletion
                activity.cadastroFormData.cep = binding.cepInput.text.toString()
                // Stores the activity's form data, which now holds the fetched address, so the
                // next fragment can show it.
                bundle?.putSerializable("formValues", activity.cadastroFormData)
                enderecoFormFragment.arguments = bundle

                activity.changeFragment(enderecoFormFragment)
            }
        }
    }

    private fun hideProgressBar() {
        val mainLooper = Looper.getMainLooper()
        // Posting to the main looper lets this be called from background completion callbacks.
        Handler(mainLooper).post {
            val centerProgressBar: ProgressBar? = requireView().findViewById(R.id.center_progress_bar)
            centerProgressBar?.visibility = View.GONE
        }
    }

    private fun showProgressBar() {
        val mainLooper = Looper.getMainLooper()
        // Posted like hideProgressBar, so it can be called from any thread.
        Handler(mainLooper).post {
            val centerProgressBar: ProgressBar? = requireView().findViewById(R.id.center_progress_bar)
            centerProgressBar?.visibility = View.VISIBLE
        }
    }
}

/*
 * Robolectric tests of self-registration. NovoCadastroActivity, opened from LogInActivity's
 * new-registration button, shows one step fragment at a time in R.id.root. The chained helpers
 * drive those steps in order, and each returns the view of the step it reaches. passo waits until
 * the fragment in R.id.root has the expected class, so a helper can press continue and ask for the
 * next step without a wait of its own. cadastrarEEntrar finishes the last steps, follows the
 * intent back to LogInActivity, logs in with the CPF's digits and returns the menu's intent. The
 * other tests stop partway to check field errors, the duplicate-user reply and the CEP search.
 */
package sb.exalla.view.login.novocadastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import sb.exalla.Programa;
import sb.exalla.R;
import sb.exalla.model.Cliente;
import sb.exalla.view.login.LogInActivity;
import sb.exalla.view.login.novocadastro.cadastroforms.AcessoFormFragment;
import sb.exalla.view.login.novocadastro.cadastroforms.CepFormFragment;
import sb.exalla.view.login.novocadastro.cadastroforms.ConferenciaEnderecoFormFragment;
import sb.exalla.view.login.novocadastro.cadastroforms.DadosPessoaisFormFragment;
import sb.exalla.view.login.novocadastro.cadastroforms.EmailFormFragment;
import sb.exalla.view.login.novocadastro.cadastroforms.EnderecoFormFragment;
import sb.exalla.view.login.novocadastro.cadastroforms.FinalizarCadastroFragment;
import sb.exalla.view.login.novocadastro.cadastroforms.ProfissaoFormFragment;
import sb.exalla.view.login.novocadastro.cadastroforms.TelefoneFormFragment;
import sb.exalla.view.login.novocadastro.cadastroforms.TipoPessoaFormFragment;
import sb.exalla.view.menu.MainActivityMenu;
import sb.exalla.view.pedido.PedidoTabHostFragment;
import standin.StandIn;

/** The self-registration, from LogInActivity's "novo cadastro" through its steps to the new user's log in. */
@RunWith(RobolectricTestRunner.class)
public class NovoCadastroTest {

	private StandIn standIn;
	/**
	 * Kept so that the intent its button queued can start NovoCadastroActivity.
	 */
	private LogInActivity login;
	/**
	 * The activity that every step helper reads its fragments from.
	 */
	private NovoCadastroActivity tela;

	@Before
	public void iniciar() throws Exception {
		standIn = Programa.iniciar();
		login = Robolectric.setupActivity(LogInActivity.class);
		login.findViewById(R.id.btn_novo_cadastro).performClick();
		// Building from the queued intent passes on whatever extras LogInActivity set.
		tela = Robolectric.buildActivity(NovoCadastroActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	@After
	public void terminar() throws Exception {
		Programa.terminar();
	}

	/** The view of the step on screen, once it is that step. */
	private View passo(Class<? extends Fragment> classe) {
		// A step changed by a click may appear only after queued work runs. Reading R.id.root at
		// once could therefore give the previous step, so this waits for the asked class.
		Programa.ate(() -> classe.isInstance(tela.getSupportFragmentManager().findFragmentById(R.id.root)));
		return tela.getSupportFragmentManager().findFragmentById(R.id.root).requireView();
	}

	private static void digitar(View passo, int id, String texto) {
		((EditText) passo.findViewById(id)).setText(texto);
	}

	private static void continuar(View passo) {
		// Each step driven here has its continue button under the same id, so one helper serves
		// them all.
		passo.findViewById(R.id.continuar_btn).performClick();
	}

	/** Type of person and profession; gives the phone step. */
	private View ateTelefone(int tipo) {
		// tipo is the id of the person-type button: R.id.pessoa_fisica_btn or
		// R.id.pessoa_juridica_btn in these tests. Clicking it moves on to the profession step
		// without a continue.
		passo(TipoPessoaFormFragment.class).findViewById(tipo).performClick();
		View profissao = passo(ProfissaoFormFragment.class);
		// Answers the profession question with yes before continuing.
		profissao.findViewById(R.id.profissional_sim).performClick();
		continuar(profissao);
		return passo(TelefoneFormFragment.class);
	}

	/** ... and the phone; gives the personal data step. */
	private View ateDadosPessoais(int tipo) {
		View telefone = ateTelefone(tipo);
		// umaPessoaSeCadastraEEntra expects this phone in the exalla_novousuario body.
		digitar(telefone, R.id.input_telefone, "11987654321");
		continuar(telefone);
		return passo(DadosPessoaisFormFragment.class);
	}

	/** The personal data: the step asks for a CPF, and a company's CNPJ. */
	private static void dadosPessoais(View dados, String cpf) {
		((Spinner) dados.findViewById(R.id.tipo_pessoa_spinner)).setSelection(1);
		((Spinner) dados.findViewById(R.id.input_profissao)).setSelection(1);
		// Runs queued main-looper work so the two spinner selections take effect before the text
		// fields are filled.
		ShadowLooper.idleMainLooper();
		digitar(dados, R.id.input_nome, "Ana Lima");
		digitar(dados, R.id.input_rg, "123456789");
		digitar(dados, R.id.input_orgao_emissor, "SSP");
		digitar(dados, R.id.input_data_nascimento, "01/02/1990");
		// The CPF is typed last, and campoVazioOuCpfInvalidoParamOPasso reads its error right
		// after this method returns.
		digitar(dados, R.id.input_cpf, cpf);
	}

	/** The steps up to the CEP step: type, personal data, e-mail. */
	private View ateCep(int tipo, String cpf) {
		View dados = ateDadosPessoais(tipo);
		dadosPessoais(dados, cpf);
		// Only the company path fills a CNPJ. umaEmpresaSeCadastraComOCnpj expects it to be sent
		// and stored as digits only.
		if (tipo == R.id.pessoa_juridica_btn)
			digitar(dados, R.id.input_cnpj, "12.345.678/0001-95");
		continuar(dados);
		View email = passo(EmailFormFragment.class);
		// Login and confirmation get the same value so that the step accepts them.
		digitar(email, R.id.input_login, "ana@example.com");
		digitar(email, R.id.input_confirm_email, "ana@example.com");
		continuar(email);
		return passo(CepFormFragment.class);
	}

	/** All the steps up to the access step, the address from the CEP. */
	private View ateAcesso(int tipo, String cpf) {
		View cep = ateCep(tipo, cpf);
		// The CEP typed here leads the next step to fill the state, and the check step to show the
		// street, district and city, which the asserts compare.
		digitar(cep, R.id.cep_input, "01310100");
		continuar(cep);
		View endereco = passo(EnderecoFormFragment.class);
		assertEquals("SP", ((Spinner) endereco.findViewById(R.id.estado_input)).getSelectedItem());
		continuar(endereco);
		View conferencia = passo(ConferenciaEnderecoFormFragment.class);
		assertEquals("Avenida Paulista", ((TextView) conferencia.findViewById(R.id.endereco)).getText().toString());
		assertEquals("Bela Vista", ((TextView) conferencia.findViewById(R.id.bairro)).getText().toString());
		assertEquals("São Paulo", ((TextView) conferencia.findViewById(R.id.cidade)).getText().toString());
		continuar(conferencia);
		return passo(AcessoFormFragment.class);
	}

	/** The password twice, the registration sent; "finalizar" goes back to log in, where the new user logs in. */
	private Intent cadastrarEEntrar(int tipo, String cpf) {
		View acesso = ateAcesso(tipo, cpf);
		digitar(acesso, R.id.input_senha, "segredo1");
		digitar(acesso, R.id.input_confirmar_senha, "segredo1");
		continuar(acesso);
		// The final button sends the user back to LogInActivity. The intent it queues is taken to
		// build the login screen.
		passo(FinalizarCadastroFragment.class).findViewById(R.id.finalizar_btn).performClick();
		Intent volta = shadowOf(tela).getNextStartedActivity();
		assertEquals(LogInActivity.class.getName(), volta.getComponent().getClassName());

		LogInActivity entrada = Robolectric.buildActivity(LogInActivity.class, volta).setup().get();
		// replaceAll removes every non-digit, so a masked CPF such as 123.456.789-09 is typed as
		// 12345678909.
		digitar(entrada.getWindow().getDecorView(), R.id.input_login, cpf.replaceAll("\\D", ""));
		digitar(entrada.getWindow().getDecorView(), R.id.input_senha, "segredo1");
		entrada.findViewById(R.id.btn_entrar).performClick();
		// peek leaves the intent queued for the assert below. The return then takes it with get,
		// which removes it from the queue.
		Programa.ate(() -> shadowOf(entrada).peekNextStartedActivity() != null);
		assertEquals(MainActivityMenu.class.getName(), shadowOf(entrada).peekNextStartedActivity().getComponent().getClassName());
		return shadowOf(entrada).getNextStartedActivity();
	}

	@Test
	public void umaPessoaSeCadastraEEntra() {
		// Builds the menu from the intent that the new user's login queued.
		MainActivityMenu menu = Robolectric.buildActivity(MainActivityMenu.class, cadastrarEEntrar(R.id.pessoa_fisica_btn, "123.456.789-09")).setup().get();
		Programa.ate(() -> Programa.tela(menu.getSupportFragmentManager(), PedidoTabHostFragment.class) != null); // the new client's order opens
		String enviado = standIn.recebido("exalla_novousuario");
		// The body must carry the CPF's digits as both login and cpf_cnpj, with adicionar false.
		// If the check fails, the assertion message shows the whole body.
		assertTrue(enviado, enviado.contains("\"login\":\"12345678909\"") && enviado.contains("\"cpf_cnpj\":\"12345678909\"")
				&& enviado.contains("\"telefone\":\"11987654321\"") && enviado.contains("\"email\":\"ana@example.com\"")
				&& enviado.contains("\"adicionar\":false"));
		assertEquals("Ana Lima", Cliente.getFirst().getNome());
	}

	@Test
	public void umaEmpresaSeCadastraComOCnpj() {
		// The company still logs in with the CPF, but cpf_cnpj must carry the CNPJ's digits:
		// 12.345.678/0001-95 becomes 12345678000195.
		cadastrarEEntrar(R.id.pessoa_juridica_btn, "987.654.321-00");
		assertTrue(standIn.recebido("exalla_novousuario").contains("\"cpf_cnpj\":\"12345678000195\""));
		assertEquals("12345678000195", Cliente.getFirst().getCpf_cnpj());
	}

	/** The step on screen after a click. */
	private Fragment atual() {
		// Runs queued work first so that a step change started by the click is visible. Unlike
		// passo, it does not wait for a class, which lets a test check that the step stayed put.
		ShadowLooper.idleMainLooper();
		return tela.getSupportFragmentManager().findFragmentById(R.id.root);
	}

	private static String erro(View passo, int id) {
		// String.valueOf turns a null error into "null", so a field with no error never equals an
		// expected message.
		return String.valueOf(((EditText) passo.findViewById(id)).getError());
	}

	@Test
	public void campoVazioOuCpfInvalidoParamOPasso() {
		View telefone = ateTelefone(R.id.pessoa_fisica_btn);
		continuar(telefone);
		// Continue with an empty phone sets the field's error and keeps the same step.
		assertEquals("Campo obrigatório", erro(telefone, R.id.input_telefone));
		assertTrue(atual() instanceof TelefoneFormFragment);

		digitar(telefone, R.id.input_telefone, "11987654321");
		continuar(telefone);
		View dados = passo(DadosPessoaisFormFragment.class);
		dadosPessoais(dados, "123.456.789-00");
		// The CPF error is expected as soon as the CPF is typed, before continue is pressed.
		assertEquals("CPF inválido", erro(dados, R.id.input_cpf));
		continuar(dados);
		assertTrue(atual() instanceof DadosPessoaisFormFragment);

		digitar(dados, R.id.input_cpf, "123.456.789-09");
		// Clearing RG after a valid CPF shows its error straight away, and continue is still
		// refused.
		digitar(dados, R.id.input_rg, "");
		assertEquals("Campo obrigatório", erro(dados, R.id.input_rg));
		continuar(dados);
		assertTrue(atual() instanceof DadosPessoaisFormFragment);
	}

	@Test
	public void senhaQueNaoConfereOuUsuarioJaCadastradoFicamNoAcesso() {
		View acesso = ateAcesso(R.id.pessoa_fisica_btn, "529.982.247-25");
		digitar(acesso, R.id.input_senha, "segredo1");
		digitar(acesso, R.id.input_confirmar_senha, "outra");
		continuar(acesso);
		// Mismatched passwords are refused before any request, so nothing is recorded for
		// exalla_novousuario.
		assertEquals("As senhas não conferem", erro(acesso, R.id.input_confirmar_senha));
		assertNull(standIn.recebido("exalla_novousuario"));

		digitar(acesso, R.id.input_confirmar_senha, "segredo1");
		continuar(acesso);
		// This CPF's digits are the login AcessoTest logs in with. Registration is therefore
		// answered with an alert, and the access step stays on screen.
		Programa.ate(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
		assertEquals("Usuário já cadastrado", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		assertTrue(atual() instanceof AcessoFormFragment);
	}

	/** "Não sei meu CEP": the search by UF, city and street lists the CEPs found (a second search only its own); the one picked gives the address. */
	@Test
	public void aBuscaPelaRuaListaOsCepsEOEscolhidoDaOEndereco() {
		View cep = ateCep(R.id.pessoa_fisica_btn, "123.456.789-09");
		// sem_cep opens the search by state, city and street.
		cep.findViewById(R.id.sem_cep).performClick();
		digitar(cep, R.id.uf_input, "SP");
		digitar(cep, R.id.cidade_input, "Santos");
		digitar(cep, R.id.logradouro_input, "General");
		cep.findViewById(R.id.buscar_cep_btn).performClick();
		androidx.recyclerview.widget.RecyclerView ceps = cep.findViewById(R.id.lista_logradouro);
		// The results arrive later. The test waits for two rows and for the second row's view
		// holder, because clicking needs that row laid out.
		Programa.ate(() -> ceps.getAdapter().getItemCount() == 2 && ceps.findViewHolderForAdapterPosition(1) != null);
		// Picking the second row, index 1, fills the CEP field with that row's CEP.
		ceps.findViewHolderForAdapterPosition(1).itemView.performClick();
		assertEquals("11013-000", ((TextView) cep.findViewById(R.id.cep_input)).getText().toString());
		cep.findViewById(R.id.sem_cep).performClick(); // a second search, of a street Santos hasn't: the first's rows go
		digitar(cep, R.id.logradouro_input, "Paulista");
		cep.findViewById(R.id.buscar_cep_btn).performClick();
		// The hidden progress bar marks the end of the second search. With no match, the list must
		// be emptied rather than keep the first search's two rows.
		Programa.ate(() -> cep.findViewById(R.id.progress_bar_busca_cep).getVisibility() == View.GONE);
		assertEquals(0, ceps.getAdapter().getItemCount());
		// The CEP picked from the first search still stands, so continuing reaches its address.
		continuar(cep);
		continuar(passo(EnderecoFormFragment.class));
		View conferencia = passo(ConferenciaEnderecoFormFragment.class);
		assertEquals("Rua General Câmara", ((TextView) conferencia.findViewById(R.id.endereco)).getText().toString());
		assertEquals("Vila Nova", ((TextView) conferencia.findViewById(R.id.bairro)).getText().toString());
	}
}

package sb.exalla.view.login.novocadastro

import java.io.Serializable

/**
 * Valores do formulário de cadastro, passados entre os passos (argumento "formValues").
 * cadastroComplementar: o usuário já logado completa um cadastro pendente.
 */
class CadastroFormData(val uniqueId: Int) : Serializable {
    var cadastroComplementar = false

    var tipoPessoa = ""
    var profissao = ""
    var telefone = ""

    var nomeSocial = ""
    var cpf = ""
    var cnpj = ""
    var rg = ""
    var orgaoEmissor = ""
    var dataNascimento = ""
    var email = ""

    var cep = ""
    var logradouro = ""
    var numero = ""
    var bairro = ""
    var complemento = ""
    var cidade = ""
    var estado = ""
    var pontoReferencia = ""

    companion object {
        private const val serialVersionUID = 1L
    }
}

package sb.core.foundation;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.multidex.MultiDexApplication;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.mentacontainer.Container;
import org.mentacontainer.Factory;
import org.mentacontainer.Scope;
import org.mentacontainer.impl.MentaContainer;

import sb.core.auth.AuthHandler;
import sb.core.auth.support.SimpleAuthHandler;
import sb.core.bean.SBBean;
import sb.core.bean.SBBeanDAO;
import sb.core.online.support.SOAPRemoteMethodClient;
import sb.core.sqlite.util.TableUtils;
import sb.core.view.support.DefaultViewFactory;

import ixvaria.mentacontainer.impl.XMLConfiguration;

/**
 * SBApplication is responsible to start all framework mechanisms on the application.
 * 
 */
public class SBApplication extends MultiDexApplication implements DependencyLocator {
	private final static String TAG = SBApplication.class.getSimpleName();
	
	@Override
	public void inject(Object bean) {
		SBApplication.injectDependencies(bean);
	}

	/**
	 * Synchronized because listeners register from constructors on any thread. Dispatch iterates
	 * over a copy.
	 */
	private final static Set<SBEventListener> registeredSBEventListeners = Collections.synchronizedSet(new HashSet<SBEventListener>());
	
	public static int REQUEST_LOCATION = 199;
	
	/**
	 * Tasks are never removed, so every later configure run replays all of them.
	 */
	private static List<Runnable> runAfterConfigurationList = new ArrayList<Runnable>();

	/**
	 * Keyed by tag. The map is cleared on each configure, so DAOs are recreated against the new
	 * database.
	 */
	@SuppressWarnings("rawtypes")
	private static HashMap<String, SBBeanDAO> registeredEntities = new HashMap<String, SBBeanDAO>();

	/**
	 * Retorna o objeto de configuração de dependências.
	 * Deve sempre retornar null até que o objeto ainda não tenha sido configurado. Após a configuração este
	 * objeto deve ser diferente de null.
	 *
	 * @return o container de dependências
	 */
	public static Container getIocContainer() {
		// Null until configure has run.
		return iocContainer;
	}

	/**
	 * Retorna o contexto da aplicação.
	 * 
	 * @return o contexto da aplicação
	 */
	public static Context getContext() {
		return context;
	}
	
	/**
	 * Injeta dependências no objeto enviado como parâmetro.
	 * 
	 * @param instance Objeto para o qual a injeção de dependência será realizada.
	 */
	public static void injectDependencies(Object instance) {
		// Throws NullPointerException if called before configure has created the container.
		iocContainer.inject(instance);
	}

	public static <T> T getViewPreferences(Class tipo) {
		return iocContainer.<T>get(tipo.getName());
	}

	private static Container iocContainer;
	private static Context context;
    private static Profile profile;
    private static Properties entities;
	private static AuthHandler authHandler;
	private static boolean configurado;
	private static boolean ready;

	/**
	 * Order matters: the profile supplies the container XML, the container supplies the database
	 * for the scripts, and configurado must be set before the pending tasks run.
	 */
	private void configure() {
		// entities are registered on this configuration's database
		registeredEntities.clear();
		SQLiteDatabaseFactory database = new SQLiteDatabaseFactory(context);

        Properties props = new Properties();
        try {
            props.load(context.getAssets().open("config.properties"));
            // config.properties must contain company.folder, or Profile throws
            // IllegalArgumentException.
            profile = new Profile(context, props);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

		// Alterar idioma padrão do dispositivo
		Locale locale = Locale.GERMAN;
		// The default locale is process-wide, so it affects later String.format and number
		// formatting.
		Locale.setDefault(locale);

        iocContainer = new MentaContainer();
	    // Registered first, so both already exist when the XML configurations are applied.
	    iocContainer.ioc("context", new ContextFactory(context), Scope.SINGLETON);
        iocContainer.ioc("database", database, Scope.SINGLETON);
        try {
			System.out.println("test: " + SOAPRemoteMethodClient.class.getSimpleName());
            InputStream containerIoC = profile.getContainerIoC();
            if (containerIoC != null)
                new XMLConfiguration(containerIoC).configure(iocContainer);
            InputStream preferencesView = profile.getPreferenciasView();
            if (preferencesView != null)
                new XMLConfiguration(preferencesView).configure(iocContainer);

			// Substitui a fonte MONOSPACE do sistema pela fonte configurada
			Typeface customFontTypeface = Typeface.createFromAsset(getAssets(), profile.getProperty("font.family"));
			// Reflection replaces the static MONOSPACE field, so later uses of Typeface.MONOSPACE
			// get the font asset named by font.family.
			Field monospaceField = Typeface.class.getDeclaredField("MONOSPACE");
			monospaceField.setAccessible(true);
			monospaceField.set(null, customFontTypeface);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

		try {
			// Marker files in app-private storage make each script run once per install. A script
			// that throws leaves no marker, so it runs again on the next start.
			if (!fileExists(context, "database.created")) {
				contruirBancoDados(context, (SQLiteDatabase) iocContainer.get("database"), profile.getDatabase());
				createFile(context, "database.created");
			}

			if (!fileExists(context, "startup.created")) {
				contruirBancoDados(context, (SQLiteDatabase) iocContainer.get("database"), profile.getStartup());
				createFile(context, "startup.created");
			}

			// The container XML may define authHandler. Otherwise a SimpleAuthHandler singleton is
			// registered.
			authHandler = iocContainer.get("authHandler");
			if (authHandler == null) {
				iocContainer.ioc("authHandler", SimpleAuthHandler.class, Scope.SINGLETON);
				authHandler = iocContainer.get("authHandler");
			}

			Class viewFactoryClass = DefaultViewFactory.class;
			// Read from config.properties, not from the profile. An unknown class name aborts
			// configuration.
			if (props.containsKey("view_factory.class"))
				viewFactoryClass = Class.forName(String.valueOf(props.get("view_factory.class")));

			iocContainer.ioc("viewFactory", viewFactoryClass, Scope.SINGLETON);
			// Registers the already-built profile so the container always returns this instance.
			iocContainer.ioc("profile", new ContainerSingletonHandler(profile));
			entities = profile.getEntities();
			configurado = true;

			// Executa tarefas pendentes (todas: numa nova configuração, as entidades se registram no novo banco)
			for (Runnable todo : new ArrayList<Runnable>(runAfterConfigurationList)) {
				todo.run();
			}
		} catch (Exception err) {
			throw new RuntimeException("Falha ao carregar banco de dados!", err);
		}
    }

	/**
	 * Registra um SBEventListener para ser executado quando o aplicativo
	 * despachar um evento.
	 * 
	 * @param eventListener SBEventListener registrado.
	 */
	public static void registerEventListener(SBEventListener eventListener) {
		registeredSBEventListeners.add(eventListener);
	}

	/**
	 * Remove o registro feito pelo método registerEventListener();
	 * 
	 * @param eventListener SBEventListener removido.
	 */
	public static void unregisterEventListener(SBEventListener eventListener) {
		registeredSBEventListeners.remove(eventListener);
	}
	
	/**
	 * Dispara um evento correspondente a ação de uma view: onClick, executarAcao, etc.
	 * 
	 * @param event Tipo do evento.
	 * @param extra Extra que possa ser necessário.
	 * @param args Argumentos variáveis do evento.
	 */
	public static void dispatchEvent(AppEvent event, Bundle extra, Object...args) {
		// Listeners whose isAlive is false are not called and are removed after the pass. The copy
		// lets onEvent register or unregister listeners.
		List<SBEventListener> deletedListeners = new LinkedList<SBEventListener>();
		for (SBEventListener sbEventListener : new ArrayList<SBEventListener>(registeredSBEventListeners)) {
			if (sbEventListener.isAlive()) {
				sbEventListener.onEvent(event, extra, args);
			} else {
				deletedListeners.add(sbEventListener);
			}
		}

		registeredSBEventListeners.removeAll(deletedListeners);
	}

	public static void dispatchEvent(AppEvent event) {
		// Dispatches with a null extra and no arguments.
		dispatchEvent(event, null);
	}

	/**
	 * Registra uma entidade para ser utilizada pelo framework.
	 * 
	 * @param tag Identificador da entidade.
	 * @param beanModelClass Classe Bean utilizada na criação da tabela.
	 * @param columns Colunas adicionadas a tabela.
	 * @param columnTypes Tipo das colunas da tabela.
	 *
	 * @return SBBeanDAO criada.
	 * @throws Exception
	 */
	public static <T extends SBBean> SBBeanDAO<T> registerEntity(final String tag, Class<T> beanModelClass, String[] columns, String[] columnTypes) throws Exception {
		// The first registration of a tag wins. Later calls return the existing DAO and ignore the
		// class and columns passed.
		if (!registeredEntities.containsKey(tag)) {
			String daoClassName = SBApplication.getCompanyProfile().getProperty("bean.dao.class");
			// bean.dao.class must name a class with a (Class, String, String[], String[])
			// constructor.
			Class<?> daoClass = Class.forName(daoClassName);
			@SuppressWarnings("unchecked")
			SBBeanDAO<T> beanDao = (SBBeanDAO<T>) daoClass.getConstructor(Class.class, String.class, String[].class, String[].class).newInstance(beanModelClass, tag, columns, columnTypes);
			SBApplication.injectDependencies(beanDao);
			registeredEntities.put(tag, beanDao);
		}

		return registeredEntities.get(tag);
	}

	/**
	 * Retorna uma entidade registrada no framework baseando-se na tabela.
	 * 
	 * @param tableName Identificador da entidade.
	 *
	 * @return SBBeanDAO.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends SBBean> SBBeanDAO<T> getEntityDAO(String tableName) {
		// Returns null when no entity was registered under that tag.
		return registeredEntities.get(tableName);
	}

	/**
	 * Sincroniza as colunas existentes na tabela com os atributos de uma classe.
	 * 
	 * @param classes Lista de classes que devem ser sincronizadas.
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	@SafeVarargs
	public static void synchronizeTableColumns(Class<? extends SBBean>... classes) throws IllegalAccessException, InstantiationException {
		synchronizeTableColumns(Arrays.asList(classes));
	}

	/**
	 * Sincroniza as colunas existentes na tabela com os atributos de uma classe.
	 * 
	 * @param classes Lista de classes que devem ser sincronizadas.
	 * @throws InstantiationException {@link IllegalAccessException}
	 */
	public static void synchronizeTableColumns(List<Class<? extends SBBean>> classes) throws InstantiationException, IllegalAccessException {
		for (Class<? extends SBBean> clazz : classes) {
			// Needs the container, so it must run after configuration.
			TableUtils.createMissingColumns((SQLiteDatabase) iocContainer.get("database"), clazz);
		}
	}
	
	/**
	 * Retorna o identificador de uma string.
	 * 
	 * @param identifier Identificador da string.
	 *
	 * @return Identificador da string.
	 */
	public static int getStringResId(String identifier) {
		// Returns 0 when no string resource has that name.
		return context.getResources().getIdentifier(identifier, "string", context.getApplicationInfo().packageName);
	}

	/**
	 * Retorna uma string formatada bastando passar a classe e o nome da propriedade.
	 * Se a string não está disponível no resources retorna the mesma.
	 * 
	 * @param identifier Identificador da string.
	 * @param value Texto com as substituições de valores equivalentes a classe.
	 * @param args Argumentos referência.
	 *
	 * @return String formatada caso disponível, do contrário será retornado sem formatação.
	 */
	public static String getString(String identifier, String value, Object... args) {
		// Fallback order: the resource string formatted with args, then value formatted with args,
		// then the identifier itself.
		String msg = identifier;

		int strId = getStringResId(identifier);
		if (strId > 0)
			msg = context.getResources().getString(strId, args);
		else if (value != null)
			msg = String.format(value, args);

		return msg;
	}

    public static Profile getCompanyProfile() {
        return profile;
    }

    public static Properties getEntities() {
        return entities;
    }

    /**
	 * Verifica se o arquivo já não foi criado anteriormente.
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	private static boolean fileExists(Context context, String name) {
		try {
			// Existence is tested by opening the file, and any failure counts as missing.
			context.openFileInput(name).close();
			return true;
		} catch (Exception exc) {
			return false;
		}
	}

	/**
	 * Cria um arquivo.
	 * 
	 * @param context
	 * @param name
	 */
	private static void createFile(Context context, String name) {
		try {
			// An empty private file is enough to serve as a marker.
			context.openFileOutput(name, Context.MODE_PRIVATE).close();
		} catch (Exception exc) {
			throw new RuntimeException(exc);
		}
	}

	/**
	 * Inicia a configuração da base dados.
	 */
	private static void contruirBancoDados(Context context, SQLiteDatabase database, InputStream is) {
		// Lines are trimmed, and blank lines and lines starting with "--" are skipped. Only the
		// first ';' on a line ends a command, and the rest of that line is carried into the next
		// one. Text after the last ';' is not run.
		String comando;
		String sql;
		List<String> comandos = new ArrayList<String>();
		// All commands share one transaction. Any failure skips setTransactionSuccessful, so
		// endTransaction rolls everything back.
		database.beginTransaction();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
            StringBuilder sb = new StringBuilder();

			int p;
			while ((line = br.readLine()) != null) {
				sql = line.trim();

				if (sql.length() > 0 && !sql.startsWith("--")) {
					p = sql.indexOf(';');
					if (p >= 0) {
                        // For "CREATE TABLE t (" followed by "id INTEGER);", this adds " CREATE
                        // TABLE t ( id INTEGER".
                        comandos.add(" " + sb.append(sql, 0, p).toString());
                        sb = new StringBuilder();
						if (++p < sql.length())
                            sb.append(" " + sql.substring(p, sql.length()));
                    } else {
						sb.append(sql).append(' ');
                    }
				}
			}
			
			for (String string : comandos) {
				comando = string;

				Log.d("DATABASE", "running " + comando + "...");
				database.execSQL(comando);
			}
			
			database.setTransactionSuccessful();
		} catch (Exception exc) {
			throw new RuntimeException(exc);
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Executa um runnable apenas após a configuração dos objetos do container.
	 * 
	 * @param todo Runnable a ser executado
	 */
	public static void runAfterConfiguration(Runnable todo) {
		// The task is kept for replay on later configure runs. If configuration is done, it also
		// runs now on the calling thread.
		runAfterConfigurationList.add(todo);
		if (configurado)
			todo.run();
	}

	/**
	 * Retorna se a configuração da aplicação já foi concluida ou não.
	 *
	 * @return Se a configuração está pronta ou não.
	 */
	public static boolean isReady() {
		return ready;
	}

	/**
	 * Retorna o AuthHandler para a autenticação geral da aplicação.
	 * 
	 * @return AuthHandler
	 */
	public static AuthHandler getAuthHandler() {
		return authHandler;
	}

	@Override
	public void onCreate() {
		context = getApplicationContext();
		configure();
		// Set only after configure returns. A configuration failure leaves it false.
		ready = true;
		super.onCreate();
	}

	static class SQLiteDatabaseFactory implements Factory {
		private Context context;

		public SQLiteDatabaseFactory(Context context) {
			this.context = context;
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> T getInstance() {
			// Opens or creates sbdatabase.db in app-private storage. configure registers this
			// factory with singleton scope.
			SQLiteDatabase database = context.openOrCreateDatabase("sbdatabase.db", Context.MODE_PRIVATE, null);
			return (T) database;
		}

		@Override
		public Class<? extends Object> getType() {
			return SQLiteDatabase.class;
		}
	}

	static class ContextFactory implements Factory {
		private Context context;

		public ContextFactory(Context context) {
			this.context = context;
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> T getInstance() {
			// Always returns the context given at construction, the application context in
			// configure.
			return (T) context;
		}

		@Override
		public Class<? extends Object> getType() {
			return Context.class;
		}
	}
}

/*
 * Base activity with shared UI helpers: string and HTML formatting, toasts, confirm and alert
 * dialogs, and background work with or without a progress dialog. Dialog helpers wrap their work
 * in runOnUiThread, so worker threads such as AsyncRunnable.onBackground can call them. The
 * activity is its own BindListener: the BindManager built for it gets the activity under the key
 * "this" while the instance initializes, and bind errors and value changes come back to the two
 * listener methods. Menu items wired through OpcaoItemMenuItemClickListener pass their OpcaoItem
 * to the aoSelecionarOpcao hook.
 */
package sb.core.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sf.evraro.BindListener;
import net.sf.evraro.BindManager;

import sb.core.R;
import sb.core.util.AsyncRunnable;
import sb.core.util.ProgressAsyncTask;
import sb.core.view.util.HtmlTemplateItem;
import sb.core.view.util.ViewUtils;

public class BaseActivity extends AppCompatActivity implements BindListener
{

    AQuery                aquery      = new AQuery( this );
    private ViewFactory   viewFactory;
    private List<OpcaoItem> opcoes;
    private ViewUtils     viewUtils;
    private BindManager        bindManager = new BindManager( this );

    {
        // Field initializers and this block run in source order, so bindManager is already built
        // here; moving the block above that field would make getBindManager return null.
        getBindManager().put( "this", this );
        opcoes = new ArrayList<>();
        aquery = new AQuery( this );
    }
    
    public BaseActivity() {
    }

    public BindManager getBindManager()
    {
        return bindManager;
    }

    public List<ComboItem> toItemList(List<?> lista, String campoLabel, String campoValor) {

        return ViewUtils.toItemList(lista,campoLabel,campoValor);
    }

    public CharSequence[]   getTextArray( int arrayResid )
    {

        return getResources().getTextArray( arrayResid );
    }

    public String[]   getStringArray( int arrayResid )
    {

        return getResources().getStringArray( arrayResid );
    }

    /**
     * Always formats with German conventions, so strFormat("%.2f", 1.5) gives "1,50" whatever the
     * device locale is.
     */
    public String strFormat(String s, Object ...args) {

        return String.format(Locale.GERMAN, s, args);
    }

    public CharSequence html(String template, Object ...args) {

        return new HtmlTemplateItem(this, template).format(args);
    }

    /**
     * Blocks the calling thread; an interruption ends the wait early and its stack trace is
     * printed instead of being thrown.
     */
    public void sleep(long millis) {

        try {
            Thread.sleep(millis);
        }
        catch( InterruptedException e ) {

            e.printStackTrace();
        }
    }
    
    /**
     * Inflates with attachToRoot false, so parent only supplies layout params; the layout must
     * contain a TextView with id toast_text, and the caller must call show() on the returned
     * toast.
     */
    public Toast makeToast(Context context, ViewGroup parent, @LayoutRes int layoutResId, String mensagem) {
        Toast toast;
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        
        view = inflater.inflate(layoutResId, parent, false);
        ((TextView)view.findViewById(R.id.toast_text)).setText(mensagem);
        
        toast = new Toast(context);
        toast.setView(view);
        
        return toast;
    }

    public ResString getResString(@StringRes int resId, Object ...args) {

        // Uses the application context, so the ResString does not hold on to this activity.
        return new ResString(getApplicationContext(), resId, args);
    }

    public ResString getResString(@StringRes int resId) {

        return new ResString(getApplicationContext(), resId);
    }

    /**
     * The message is resolved through toString() inside the posted runnable, on the UI thread,
     * when the dialog is built.
     */
    public void confirm(final ResString resStr, DialogInterface.OnClickListener yesBtn, DialogInterface.OnClickListener noBtn) {
            // Final copies let the anonymous Runnable capture the listeners.
            final DialogInterface.OnClickListener btnYes = yesBtn;
            final DialogInterface.OnClickListener btnNo = noBtn;

            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    new ViewUtils(BaseActivity.this).confirm( resStr.toString(), btnYes, btnNo );
                }
            });
    }

    /**
     * Without a "no" listener, the negative button only dismisses the dialog.
     */
    public void confirm(final ResString resStr, DialogInterface.OnClickListener yesBtn) {
        final DialogInterface.OnClickListener btnYes = yesBtn;

        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                new ViewUtils(BaseActivity.this).confirm( resStr.toString(), btnYes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        dialog.dismiss();
                    }
                } );
            }
        });
    }

    /**
     * The string resource is looked up on the UI thread when the runnable runs, not at call time.
     */
    public void confirm(final int strResId, DialogInterface.OnClickListener yesBtn) {
            final DialogInterface.OnClickListener btnYes = yesBtn;

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    new ViewUtils(BaseActivity.this).confirm( BaseActivity.this.getResources().getString(strResId), btnYes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick( DialogInterface dialog, int which )
                        {
                            dialog.dismiss();
                        }
                    } );
                }
            });
    }

    public void confirm(final int strResId, DialogInterface.OnClickListener yesBtn, DialogInterface.OnClickListener noBtn) {
        final int resId = strResId;
        final DialogInterface.OnClickListener btnYes = yesBtn;
        final DialogInterface.OnClickListener btnNo = noBtn;

        runOnUiThread(new Runnable() {
                  @Override
            public void run()
            {
                new ViewUtils(BaseActivity.this).confirm(BaseActivity.this.getResources().getString(resId) , btnYes, btnNo );
            }
        });
    }

    /**
     * Unlike the dialog helpers this is not posted through runOnUiThread, so call it from the UI
     * thread.
     */
    public void toast( String mensagem )
    {
        Toast.makeText( this, mensagem, Toast.LENGTH_SHORT ).show();
    }

    public void toast( int resIdMensagem )
    {
        Toast.makeText( this, getString( resIdMensagem ), Toast.LENGTH_SHORT ).show();
    }

    public void alert(final int strResId ) {
        final int resId = strResId;

        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // A null listener on the neutral "OK" button still closes the dialog, because
                // AlertDialog dismisses on button clicks by default.
                new AlertDialog.Builder( BaseActivity.this ).setMessage( getString( resId ) ).setNeutralButton( "OK", null ).create().show();
            }
        });
    }

    public void alert(final String msg ) {
        final String mensagem = msg;

        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                new AlertDialog.Builder( BaseActivity.this ).setMessage( mensagem ).setNeutralButton( "OK", null ).create().show();
            }
        });
    }


    /**
     * Delegates with no dismiss listener.
     */
    public void alert(final ResString resString) {
        alert(resString, null);
    }
    
    /**
     * The dismiss listener fires however the dialog closes, whether by "OK", back or outside
     * touch, so callers can chain the next step on it.
     */
    public void alert(final ResString resString, final DialogInterface.OnDismissListener onDismissListener) {

        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                new AlertDialog.Builder( BaseActivity.this )
                        .setMessage( resString.toString() )
                        .setNeutralButton( "OK", null )
                        .setOnDismissListener( onDismissListener )
                        .create()
                        .show();
            }
        });
    }
    
    public void alert(final String mensagem, final DialogInterface.OnDismissListener onDismissListener) {

        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                new AlertDialog.Builder( BaseActivity.this )
                        .setMessage( mensagem )
                        .setNeutralButton( "OK", null )
                        .setOnDismissListener( onDismissListener )
                        .create()
                        .show();
            }
        });
    }

    /**
     * Each overload builds a new ProgressAsyncTask and starts it right away; an AsyncTask can
     * execute only once, so the task is never reused.
     */
    public void runAsync(String titles, String msg, AsyncRunnable asyncRunnable)
    {
        ProgressAsyncTask progressAsyncTask = new ProgressAsyncTask(this, titles, msg, asyncRunnable);

        progressAsyncTask.execute();
    }

    /**
     * Uses the default title "Carregando dados..." with the caller's message.
     */
    public void runAsync(String msg, AsyncRunnable asyncRunnable)
    {
        ProgressAsyncTask progressAsyncTask = new ProgressAsyncTask(this, "Carregando dados...", msg, asyncRunnable);

        progressAsyncTask.execute();
    }

    public void runAsync(AsyncRunnable asyncRunnable)
    {
        ProgressAsyncTask progressAsyncTask = new ProgressAsyncTask(this, "Carregando dados...", "Por favor, aguarde...", asyncRunnable);

        progressAsyncTask.execute();
    }

    /**
     * With userDialog true the ProgressDialog comes from the task before it starts and is
     * returned; otherwise a plain AsyncTask runs the work and the method returns null.
     */
    public ProgressDialog runAsync(boolean userDialog, final AsyncRunnable asyncRunnable) {
        ProgressDialog pgDialog = null;

        if (userDialog) {
            ProgressAsyncTask progressAsyncTask = new ProgressAsyncTask(this, "Carregando dados...", "Por favor, aguarde...", asyncRunnable);

            pgDialog = progressAsyncTask.getProgressDialog();

            progressAsyncTask.execute();
        }
        else {
            AsyncTask<Void, Void, Exception> dialogLess = new AsyncTask<Void, Void, Exception>() {
                @Override
                protected Exception doInBackground( Void... params )
                {
                    Exception error = null;

                    try {
                        // No dialog exists on this path, so onBackground receives null.
                        asyncRunnable.onBackground(null);
                    }
                    catch( Exception e ) {
                        // Any exception from the work is caught and returned, so it reaches
                        // onUiThread instead of ending the worker thread.
                        error = e;
                    }
                    return error;
                }

                @Override
                protected void onPostExecute(Exception error)
                {
                    // Runs on the UI thread; error is null when the background part finished
                    // normally.
                    asyncRunnable.onUiThread(error);
                }
            };

            dialogLess.execute();
        }

        return pgDialog;
    }

    /**
     * Hook for menu options; the default does nothing, so subclasses override it to react.
     */
    protected void aoSelecionarOpcao(final OpcaoItem opcao)
    {
        /* Implementacao default.*/
    }

    @Override
    public void onBindException( View view, String s, Object o, Exception e )
    {
        e.printStackTrace();
    }

    @Override
    public boolean onBindValueChange( View view, String s, Object o )
    {
        // Returns true for every change; subclasses override to decide per view or field.
        return true;
    }

    /**
     * Adapts one OpcaoItem to a menu click, holding the option so the handler knows which was
     * picked.
     */
    private class OpcaoItemMenuItemClickListener implements android.view.MenuItem.OnMenuItemClickListener
    {
        private OpcaoItem opcao;

        public OpcaoItemMenuItemClickListener(OpcaoItem opcao)
        {
            this.opcao = opcao;
        }


        @Override
        public boolean onMenuItemClick( MenuItem item )
        {
            aoSelecionarOpcao( this.opcao );
            // Returning false leaves the click unconsumed, so Android's normal menu handling still
            // runs after the hook.
            return false;
        }
    }
}

package sb.core.util;

/**
 * Aba pedida por uma notificação ou navegação, lida pelo tab host ao abrir.
 */
public class NotificationTabRequested {

	private static final NotificationTabRequested instance = new NotificationTabRequested();

	private int position = -1;
	private String tabName;

	public static NotificationTabRequested getInstance() {
		return instance;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}
}

package cz.velvolia.vydej_eko_s4.Identifikatory;

/**
 * Start and stop contract shared by both chip reader classes.
 */
public interface ICtecka
{
	public void startCtecky();
	public void konecCtecky();
}

package player.popup;

import d.e.b.a.q0.u;

public class DataSourceProvider implements d.e.b.a.q0.j_2.a_2
{

	public final u source;

	/**
	 * The player argument is not kept; every call returns the same source instance.
	 */
	public DataSourceProvider(final BasePlayer player,final u source)
	{
		this.source = source;
	}
	 @Override
	 public d.e.b.a.q0.j_2 a()
	 {
		 return this.source;
	 }

}

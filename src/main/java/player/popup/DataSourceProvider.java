/*
 * An ExoPlayer DataSource.Factory that returns the one DefaultDataSource it was built with on
 * every createDataSource call, instead of creating a new one.
 */
package player.popup;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

public class DataSourceProvider implements DataSource.Factory
{

	public final DefaultDataSource source;

	public DataSourceProvider(final BasePlayer player,final DefaultDataSource source)
	{
		this.source = source;
	}
	 @Override
	 public DataSource createDataSource()
	 {
		 return this.source;
	 }

}

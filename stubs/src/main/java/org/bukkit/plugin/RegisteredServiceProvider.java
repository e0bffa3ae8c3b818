// Stand-in for org.bukkit.plugin.RegisteredServiceProvider of the Bukkit API.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {

	private final T provider;

	public RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority, Plugin plugin) {
		this.provider = provider;
	}

	public T getProvider() {
		return provider;
	}
}

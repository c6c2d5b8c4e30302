package com.privavik.eclipse.springframework.view;

/**
 * A place in the beans model to show in the navigator: a project, then a config or a config set
 * in it, then a bean, then one of its properties. Each part is optional; a null or empty name
 * counts as absent.
 */
public class BeansViewLocation {

	private final String projectName;
	private final String configName;
	private final String configSetName;
	private final String beanName;
	private final String propertyName;

	public BeansViewLocation(String projectName, String configName, String configSetName, String beanName,
			String propertyName) {
		this.projectName = projectName;
		this.configName = configName;
		this.configSetName = configSetName;
		this.beanName = beanName;
		this.propertyName = propertyName;
	}

	public String getProjectName() {
		return projectName;
	}

	public boolean hasProjectName() {
		return isSet(projectName);
	}

	public String getConfigName() {
		return configName;
	}

	public boolean hasConfigName() {
		return isSet(configName);
	}

	public String getConfigSetName() {
		return configSetName;
	}

	public boolean hasConfigSetName() {
		return isSet(configSetName);
	}

	public String getBeanName() {
		return beanName;
	}

	public boolean hasBeanName() {
		return isSet(beanName);
	}

	public String getPropertyName() {
		return propertyName;
	}

	public boolean hasPropertyName() {
		return isSet(propertyName);
	}

	private static boolean isSet(String name) {
		return name != null && name.length() > 0;
	}
}

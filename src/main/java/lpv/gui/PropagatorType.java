package lpv.gui;

/**
 * Propagator algorithms offered in the control panel, with the address of the description each
 * follows (empty where none is known) and whether it takes a propagation factor.
 */
public enum PropagatorType {
	nvidia_nocopy("https://developer.nvidia.com/dx11-samples", true),
	nvidia_copy("https://developer.nvidia.com/dx11-samples", true),
	experimental("", true),
	lee_salzman("", true),
	benjamin_thaut("http://3d.benjamin-thaut.de/?p=16", true),
	rafal_wrobel("", false),
	sslpv("", true),
	andreas_kirsch("http://blog.blackhc.net/2010/07/light-propagation-volumes/", false),
	crytek_siggraph("http://www.crytek.com/download/Light_Propagation_Volumes.pdf", true);

	private String url;
	private boolean factor;

	private PropagatorType(String url, boolean factor) {
		this.url = url;
		this.factor = factor;
	}

	public String getUrl() {
		return url;
	}

	public boolean supportsFactor() {
		return factor;
	}
}

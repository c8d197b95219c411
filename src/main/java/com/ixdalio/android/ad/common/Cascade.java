package com.ixdalio.android.ad.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Creates a list of cascade providers in order to keep invariant the list of AdView slots. */
public class Cascade {

	private static final boolean LOG = false;
    private static final String TAG = "IDMOBILE";

	/** Cascade of providers. */
	private ArrayList<AdvertProvider> providers;
	
	/** Returns the provider at the position 'i' in cascade. */
	public AdvertProvider get(int i) {
		return providers.get(i);
	}
	
	/** Creates an empty cascade. */
	public Cascade() {
		providers = new ArrayList<>();
	}
	
	/** Increase cascade size, using provider code. */
	public Cascade addProviderCode(int code) {
		// Unknown codes are stored as UNKNOWN, which toAdNetworkList turns into null.
		providers.add(AdvertProvider.getInstance(code));
        return this;
	}

	/** Increase cascade size, using provider object. */
	public Cascade addProvider(AdvertProvider provider) {
		providers.add(provider);
        return this;
	}

	/** Returns cascade size. */
	public int getSize() {
		return providers.size();
	}

	/** Returns the default cascade: Facebook, then DFP. */
	public static Cascade getDefaultCascade() {
		Cascade cascade = new Cascade();
		cascade.addProvider(AdvertProvider.FACEBOOK);
		cascade.addProvider(AdvertProvider.DFP);
		return cascade;
	}

    /**
     * hashCode is not overridden alongside equals.
     */
    @Override
    public boolean equals(Object o) {
		if (!(o instanceof Cascade)) {
			return false;
		}
		Cascade other = (Cascade) o;

		if (other.getSize() != getSize()) {
			return false;
        }
        // Order-sensitive: the same providers in a different order are not equal.
        for (int i = 0; i < providers.size(); i++) {
			if (!providers.get(i).equals(other.get(i))) {
				return false;

			}
        }
		return true;
	}

    @Override
    public String toString() {
        if (LOG) {
			for (int i = 0; i < providers.size(); i++) {
				Log.d(TAG, "Cascade.toString: provider" + i + "=" + Objects.toString(providers.get(i)));
			}
		}
		return "Cascade{" +
				"providers=" + providers +
				'}';
	}

	public List<AdNetwork> toAdNetworkList() {
		List<AdNetwork> networks = new ArrayList<>();
		for (int i = 0; i < providers.size(); i++) {
			// The list can hold nulls for UNKNOWN or providers with unmapped codes; its length
			// always equals getSize().
			networks.add(providers.get(i).getAdNetwork());
		}
		return networks;
	}

}

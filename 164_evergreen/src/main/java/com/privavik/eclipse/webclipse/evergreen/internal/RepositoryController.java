/*
 * Loads a set of p2 repository locations into the metadata and artifact repository managers, then
 * answers installable-unit lookups across the loaded metadata repositories. The constructor does
 * all the loading, so the lookup methods see only repositories that loaded successfully. Each
 * loaded repository is paired with a flag that says whether its manager did not know the location
 * beforehand. clearRepositories uses those flags to remove only the locations this controller
 * introduced, which leaves the managers' earlier repositories in place.
 */
package com.privavik.eclipse.webclipse.evergreen.internal;

import com.privavik.eclipse.webclipse.evergreen.EvergreenPlugin;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.expression.IExpression;
import org.eclipse.equinox.p2.query.Collector;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;

public class RepositoryController {

	/**
	 * A value of true means the manager did not contain the location before loading, so
	 * clearRepositories removes it.
	 */
	Map<IMetadataRepository, Boolean> metadataRepos = new HashMap<>();
	Map<IArtifactRepository, Boolean> artifactRepos = new HashMap<>();

	IMetadataRepositoryManager metadataRepositoryManager = P2Utils.getMetadataRepositoryManager();
	IArtifactRepositoryManager artifactRepositoryManager = P2Utils.getArtifactRepositoryManager();

	private Set<String> repositoryUrls;

	public RepositoryController(Set<String> repoUrls, SubMonitor monitor) {
		this.repositoryUrls = repoUrls;
		processRepositories(monitor);
	}

	/**
	 * Each URL takes two 20-tick children of the monitor, one per load, so the caller should allot
	 * 40 ticks per URL for even progress.
	 */
	private void processRepositories(SubMonitor monitor) {
		for (String repoUrl : repositoryUrls) {
			URI repoUri;
			try {
				// A malformed URL is logged and skipped entirely.
				repoUri = new URI(repoUrl);
			} catch (Exception e) {
				EvergreenPlugin.getDefault().log(e);
				continue;
			}
			//Handle Metadata repositories
			boolean removeMetadataRepo = !(metadataRepositoryManager.contains(repoUri));
			try {
				metadataRepos.put(metadataRepositoryManager.loadRepository(repoUri, monitor.newChild(20)), removeMetadataRepo);
			} catch (ProvisionException e) {
				EvergreenPlugin.getDefault().log("Failed to access metadata repository under {0}", e, repoUrl);
				// If the metadata cannot be loaded, the artifact repository at the same URI is not
				// tried.
				continue;
			}

			//Handle Artifact repositories
			boolean removeArtifactRepo = !(artifactRepositoryManager.contains(repoUri));
			try {
				artifactRepos.put(artifactRepositoryManager.loadRepository(repoUri, monitor.newChild(20)), removeArtifactRepo);
			} catch (ProvisionException e) {
				EvergreenPlugin.getDefault().log("Failed to access artifact repository under {0}", e, repoUrl);
			}
		}
	}

	/**
	 * Returns the highest-version unit with the given id across all loaded metadata repositories,
	 * or null when none has it. For example, 1.0 in one repository and 1.2 in another yield 1.2.
	 */
	public IInstallableUnit getIU(final String iuId) {

		IInstallableUnit resultIU = null;
		for (IMetadataRepository metadataRepo : metadataRepos.keySet()) {
			IQueryResult<IInstallableUnit> toInstall = metadataRepo.query(QueryUtil.createIUQuery(iuId), new NullProgressMonitor());
			for (IInstallableUnit possibleIU : toInstall) {
				// The strict comparison keeps the first unit found when two versions are equal.
				if (resultIU == null || resultIU.getVersion().compareTo(possibleIU.getVersion()) < 0) {
					resultIU = possibleIU;
				}
			}
		}
		return resultIU;
	}

	/**
	 * Starts from the given unit and replaces it only with strictly newer units of the same id.
	 * The result is therefore never older than iu, and it is iu itself when no repository offers a
	 * newer version.
	 */
	public IInstallableUnit getBestVersionForIU(final IInstallableUnit iu) {
		IInstallableUnit toAdd = iu;
		final String id = iu.getId();
		for (IMetadataRepository metadataRepo : metadataRepos.keySet()) {
			// Custom query that matches on id alone. The Collector's instance initializer consumes
			// the whole iterator during construction, so perform returns an already filled result.
			// accept returns true so that iteration continues.
			IQueryResult<IInstallableUnit> toInstall = metadataRepo.query(new IQuery<IInstallableUnit>() {

				@Override
				public IQueryResult<IInstallableUnit> perform(final Iterator<IInstallableUnit> iterator) {
					return new Collector<IInstallableUnit>() {
						{
							while (iterator.hasNext()) {
								accept(iterator.next());
							}
						}

						@Override
						public boolean accept(IInstallableUnit iu) {
							if (id.equals(iu.getId())) {
								getCollection().add(iu);
							}
							return true;
						}
					};
				}

				@Override
				public IExpression getExpression() {
					return null;
				}
			}, null);

			for (IInstallableUnit possibleToAdd : toInstall) {
				if (toAdd.getVersion().compareTo(possibleToAdd.getVersion()) < 0) {
					toAdd = possibleToAdd;
				}
			}
		}
		return toAdd;
	}

	/**
	 * Converts the stored URLs without loading anything. Malformed entries are logged and skipped
	 * and the array is trimmed, so three URLs with one malformed give an array of two.
	 */
	public URI[] getRepositoriesUris() {
		URI[] reposArray = new URI[repositoryUrls.size()];
		int i = 0;
		for (String url : repositoryUrls) {
			try {
				reposArray[i] = new URI(url);
				i++;
			} catch (URISyntaxException e) {
				EvergreenPlugin.getDefault().log(e);
				continue;
			}
		}
		return Arrays.copyOf(reposArray, i);
	}

	/**
	 * Removes only repositories flagged true. URLs that failed to load were never recorded, so
	 * they are not touched.
	 */
	public void clearRepositories() {
		for (Entry<IMetadataRepository, Boolean> entry : metadataRepos.entrySet()) {
			if (entry.getValue().booleanValue()) {
				metadataRepositoryManager.removeRepository(entry.getKey().getLocation());
			}
		}

		for (Entry<IArtifactRepository, Boolean> entry : artifactRepos.entrySet()) {
			if (entry.getValue().booleanValue()) {
				artifactRepositoryManager.removeRepository(entry.getKey().getLocation());
			}
		}
	}

}

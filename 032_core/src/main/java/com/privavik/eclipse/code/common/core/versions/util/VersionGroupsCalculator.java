/*
 * Hands out a version array in groups, one call at a time. An index walks from the end toward the
 * start and skips entries that contain '-' or '+'. One method gathers entries that share a major
 * number, the other entries that share a major and minor. Both keep the index and the current
 * major and minor in fields, so each call resumes where the last one stopped.
 */
package com.privavik.eclipse.code.common.core.versions.util;

import com.privavik.eclipse.code.common.core.versions.VersionComparator;
import com.privavik.eclipse.code.common.core.versions.VersionsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class VersionGroupsCalculator {

    private String[] versions;
	private int idx;

	private int curMajor = -1;
	private int curMinor = -1;

	/**
	 * Sorts and reverses the caller's array in place, and the walk starts at the last slot, which
	 * after the reverse holds the element the comparator ranks first.
	 */
	public VersionGroupsCalculator(String[] versions) {
		this.versions = versions;
	    Arrays.sort(versions, new VersionComparator());
		ArrayUtils.reverse(versions);
		idx = versions.length - 1;
	}
	
	public String tryGetSuffixVer() {
		if(idx >= 0) {
			if(versions[idx].indexOf('-') > 0) {
				return versions[idx];
			}
		}
		return null;
	}

	/**
	 * With count 1 and remaining entries 3.1, 3.0, 2.5: 3.1 is taken and curMajor drops to 2, so
	 * the next call skips 3.0 and returns 2.5. With count 5, the walk stops at 2.5 without taking
	 * it.
	 */
	public List<String> getNextMajorVersionsGroup(int count) {
		if (idx < 0) {
			return Collections.emptyList();
		}
		List<String> resultList = new ArrayList<>();
		if(curMajor==-1) {
			curMajor = VersionsUtil.extractMajorVersion(versions[idx]);
		}
		while (idx >= 0 && resultList.size() < count) {
			String current = versions[idx];
			if(current.indexOf('-') < 0 && current.indexOf('+') < 0) {
				int major = VersionsUtil.extractMajorVersion(current);
				if(major > curMajor) {
					//skip to next version
				}else if(major == curMajor) {
					resultList.add(current);
				}else {
					if(resultList.size()==0) {
						curMajor = major;
						resultList.add(current);
					}else if (major < curMajor) {
						curMajor = major;
						return resultList;
					}
				}
			}
			idx--;
		}

		//decrement major even if all elements are already added - it should take less in the next run
		curMajor--;
		return resultList;
	}
	
	public List<String> getNextMinorVersionsGroup(int count) {
		if (idx < 0) {
			return Collections.emptyList();
		}
		List<String> resultList = new ArrayList<>();
		// After major groups, the walk restarts one minor below the entry at the index; a minor of
		// 0 moves to the previous major with Integer.MAX_VALUE, so the first entry of that major
		// opens the group.
		if(curMajor >= 0 && curMinor == -1) {
			curMajor = VersionsUtil.extractMajorVersion(versions[idx]);
			curMinor = VersionsUtil.extractMinorVersion(versions[idx]);
			curMinor--;
			if(curMinor < 0) {
				curMajor--;
				curMinor = Integer.MAX_VALUE;   //just try whatever next in terms of patch
			}
		} else if(curMajor==-1 || curMinor == -1) {
			curMajor = VersionsUtil.extractMajorVersion(versions[idx]);
			curMinor = VersionsUtil.extractMinorVersion(versions[idx]);
		}
		while (idx >= 0 && resultList.size() < count) {
			String current = versions[idx];
			if(current.indexOf('-') < 0 && current.indexOf('+') < 0) {
				int major = VersionsUtil.extractMajorVersion(current);
				int minor = VersionsUtil.extractMinorVersion(current);
				if(major > curMajor || (major == curMajor && minor>curMinor)) {
					//skip to next version
				}else if(major == curMajor && minor == curMinor) {
					resultList.add(current);
				}else {
					if(resultList.size()==0) {
						curMajor = major;
						curMinor = minor;
						resultList.add(current);
					}else if (major < curMajor || (major == curMajor && minor<curMinor)){
						curMajor = major;
						curMinor = minor;
						return resultList;
					}
				}
			}
			idx--;
		}

		//decrement minor even if all elements are already added - it should take less in the next run
		curMinor--;
		if(curMinor < 0){
			curMajor --;
			curMinor = Integer.MAX_VALUE;   //just try whatever next in terms of patch
		}
		return resultList;
	}
}

/*
 * Keeps trial state for each of the PRO, BLUE and SPRING types (an expiry timestamp and a used
 * flag) and stores it either in a data file at a fixed byte offset or in instance preferences, as
 * canUseFile() decides. Every query and update first calls ensureLoaded(), which reads the store
 * into the nested LicenseData only once and writes it straight back; later calls reuse that
 * in-memory record. activateTrial sets a 30-day expiry, and isTrialActive, hasTried and
 * getLicenseMask read it. showExpiredTrialWarning shows an upgrade dialog for an expired trial,
 * marks that trial used and saves, so the same dialog does not come back.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.PrivavikCoreLicenseDialog.LicenseDialogMode;
import com.privavik.eclipse.core.LicenseUtil.LicenseType;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.io.RandomAccessFile;
import java.util.StringTokenizer;

/**
 * Expiration date registry that unifies trial dates for all installations
 */
public class UnifiedInstallationRegistry extends LicenseManager {

    /**
     * Return singleton instance
     */
    public static UnifiedInstallationRegistry getInstance() {
        // The instance is created by the static field initializer when the class loads.
        return instance;
    }

    /**
     * In-memory trial record. Each expiry stays NO_VALUE (-1) until a trial is started for that
     * type, and each used flag records that the expired-trial dialog was handled.
     */
    private static class LicenseData {

        private long proExpiry = NO_VALUE;
        private boolean proUsed = false;
        private long blueExpiry = NO_VALUE;
        private boolean blueUsed = false;
        private long springExpiry = NO_VALUE;
        private boolean springUsed = false;

        LicenseData() {

        }

        /**
         * Parses the text that serialize writes. For example, "-1,false|5000,true|-1,false" gives
         * no PRO trial, a BLUE expiry of 5000 marked used, and no SPRING trial. The catch swallows
         * the first bad or missing token, so fields parsed before it keep their values and the
         * rest keep their defaults. Null input leaves every default.
         */
        LicenseData(byte[] data) {
            if (data == null)
                return;
            String s = new String(data);
            try {
                StringTokenizer tk = new StringTokenizer(s, "|");
                String sel = tk.nextToken();
                String[] selArr = sel.split(",");
                this.proExpiry = Long.parseLong(selArr[0]);
                this.proUsed = Boolean.parseBoolean(selArr[1]);
                sel = tk.nextToken();
                selArr = sel.split(",");
                this.blueExpiry = Long.parseLong(selArr[0]);
                this.blueUsed = Boolean.parseBoolean(selArr[1]);
                sel = tk.nextToken();
                selArr = sel.split(",");
                this.springExpiry = Long.parseLong(selArr[0]);
                this.springUsed = Boolean.parseBoolean(selArr[1]);
            } catch (Throwable t) {
            }
        }

        /**
         * Writes the three records in the fixed order PRO, BLUE, SPRING, each as expiry,used and
         * joined by '|'. The parsing constructor depends on this order. Both directions use the
         * platform default charset.
         */
        byte[] serialize() {
            StringBuilder sb = new StringBuilder();
            sb.append(String.valueOf(this.proExpiry)).append(",")
                    .append(this.proUsed);
            sb.append("|").append(String.valueOf(this.blueExpiry)).append(",")
                    .append(this.blueUsed);
            sb.append("|").append(String.valueOf(this.springExpiry)).append(",")
                    .append(this.springUsed);
            return sb.toString().getBytes();
        }

        /**
         * BLUE and SPRING have their own slots; every other type, PRO included, reads the PRO
         * slot.
         */
        long getExpiry(LicenseType type) {
            switch (type) {
            case BLUE:
                return this.blueExpiry;
            case SPRING:
                return this.springExpiry;
            default:
                return this.proExpiry;
            }
        }

        boolean isUsed(LicenseType type) {
            switch (type) {
            case BLUE:
                return this.blueUsed;
            case SPRING:
                return this.springUsed;
            default:
                return this.proUsed;
            }
        }

        /**
         * The SPRING case has no break, so it falls through to BLUE, and every path ends by
         * setting proUsed. SPRING therefore marks all three types, BLUE marks BLUE and PRO, and
         * any other type marks only PRO.
         */
        void markUsed(LicenseType type) {
            switch (type) {
            case SPRING:
                this.springUsed = true;
            case BLUE:
                this.blueUsed = true;
                break;
            default:
                break;
            }
            this.proUsed = true;
        }

        /**
         * The expiry is now plus 2592000000 ms (30 × 24 × 3600 × 1000). Types other than PRO, BLUE
         * and SPRING are ignored, and the used flag is left unchanged.
         */
        public void startTrial(LicenseType type) {
            // trial runs for 30 days
            long expiry = System.currentTimeMillis() + 2592000000L;
            switch (type) {
            case PRO:
                this.proExpiry = expiry;
                break;
            case BLUE:
                this.blueExpiry = expiry;
                break;
            case SPRING:
                this.springExpiry = expiry;
                break;
            default:
                break;
            }
            
        }

    }

    /**
     * Sentinel for no trial started. It is written into the serialized text as "-1".
     */
    private static final long NO_VALUE = -1;
    private static UnifiedInstallationRegistry instance = new UnifiedInstallationRegistry();
    private LicenseData licenseData;
    /**
     * Bit flags that getLicenseMask combines; the code shown never sets STD_MASK.
     */
    public static final int STD_MASK = 1;
    public static final int PRO_MASK = 2;
    public static final int BLUE_MASK = 4;
    public static final int SPRING_MASK = 8;
    /**
     * Computed on first use by getStorageKey and cached.
     */
    private String storageKey;

    /**
     * True only when the trial was started, is not marked used, has not passed its expiry, and its
     * expiry is no more than 30 days ahead. An expiry of now + 10 days gives true; now - 1 ms
     * gives false. A stored expiry more than 30 days in the future also gives false.
     */
    boolean isTrialActive(LicenseType type) {
        ensureLoaded();
        long expiry = this.licenseData.getExpiry(type);
        boolean used = this.licenseData.isUsed(type);
        boolean result = false;
        if (expiry != NO_VALUE) {
            if (!used && System.currentTimeMillis() <= expiry
                    && expiry <= System.currentTimeMillis() + 2592000000L)
                result = true;
        }
        return result;
    }

    /**
     * True once a trial has been started for the type, whether or not it has expired or been used.
     */
    public boolean hasTried(LicenseType type) {
        ensureLoaded();
        long expiry = this.licenseData.getExpiry(type);
        boolean result = false;
        if (expiry != NO_VALUE) {
            result = true;
        }
        return result;
    }

    /**
     * Sets one bit for each type whose trial was ever started. For example, PRO and SPRING started
     * but BLUE not gives 2 | 8 = 10.
     */
    int getLicenseMask() {
        ensureLoaded();
        int result = 0;
        if (this.licenseData.getExpiry(LicenseType.PRO) != NO_VALUE) {
            result |= PRO_MASK;
        }
        if (this.licenseData.getExpiry(LicenseType.BLUE) != NO_VALUE) {
            result |= BLUE_MASK;
        }
        if (this.licenseData.getExpiry(LicenseType.SPRING) != NO_VALUE) {
            result |= SPRING_MASK;
        }
        return result;
    }

    /**
     * Builds a validator with the four-argument constructor and realOnly false, then checks PRO,
     * BLUE and SPRING in that order, each against a different validator flag. The nested ifs stop
     * at the first type whose dialog opened, so one call shows at most one dialog.
     */
    public void showExpiredTrialWarning() {
        ensureLoaded();
        LicenseValidator lv = new LicenseValidator(
                LicenseUtil.getCurrentLicensee(),
                LicenseUtil.getCurrentLicenseCode(),
                PlatformUtil.getProductVersion(), false);
        if (!expireTrialIfNeeded(LicenseType.PRO, lv.isPurchased()))
            if (!expireTrialIfNeeded(LicenseType.BLUE, lv.isActivated()))
                expireTrialIfNeeded(LicenseType.SPRING, lv.isExpired());
    }

    /**
     * Acts only when the current license does not already allow the type and the trial was
     * started, is not used and is past its expiry. It then opens the dialog, marks the type used
     * and saves at once, and returns true; otherwise it returns false. It does not call
     * ensureLoaded, so licenseData must already be loaded.
     */
    private boolean expireTrialIfNeeded(LicenseType type,
            boolean currentLicenseAllowed) {
        if (!currentLicenseAllowed) {
            long expiry = this.licenseData.getExpiry(type);
            boolean used = this.licenseData.isUsed(type);
            if (!used && expiry != NO_VALUE
                    && System.currentTimeMillis() > expiry) {
                PrivavikUpgradeTrialDialog qnd = new PrivavikUpgradeTrialDialog(
                        PlatformUIUtil.getActiveShell(), type,
                        LicenseDialogMode.UPGRADE_TRIAL_EXPIRED);
                qnd.open();
                // dont show this message ever again
                this.licenseData.markUsed(type);
                saveState();
                return true;
            }
        }
        return false;
    }

    /**
     * Saves before logging. Calling it again pushes the expiry to a fresh 30 days from now.
     */
    public void activateTrial(LicenseType type) {
        ensureLoaded();
        this.licenseData.startTrial(type);
        saveState();
        ViperCore plugin = ViperCore.getDefault();
        plugin.log("Activating upgrade trial: " + type);
    }

    /**
     * Both loaders return at once when licenseData is already set, so the backing store is read
     * only on the first call.
     */
    protected void ensureLoaded() {
        if (canUseFile())
            loadFromFile();
        else
            loadFromInstance();
    }

    /**
     * Without main preferences it starts from an empty record and writes it out. Otherwise it
     * reads the value under the storage key, passes it through LicenseUtil.rotateLetters and
     * parses it. Any exception in that step becomes PrivavikCoreRTException; malformed text alone
     * does not, because the parser swallows its own errors.
     */
    private void loadFromInstance() {
        if (this.licenseData != null)
            return;
        if (!hasMainPrefs()) {
            this.licenseData = new LicenseData();
            saveInstancePrefs();
            return;
        }
        try {
            String s = getInstancePrefs().get(this.getStorageKey(), null);
            byte[] b = LicenseUtil.rotateLetters(s).getBytes();
            this.licenseData = new LicenseData(b);
            saveInstancePrefs();
        } catch (Exception ex) {
            throw new PrivavikCoreRTException(
                    "Invalid main thread state detected on re-read.");
        }
    }

    /**
     * A missing file, or one no longer than the data offset, means nothing is stored yet, so an
     * empty record is created and saved. Otherwise one read of at most 512 bytes starts at the
     * offset, and only the bytes it actually returned (l) are copied and parsed.
     */
    private void loadFromFile() {
        if (this.licenseData != null)
            return;
        ensureFileLocated();
        if (!dataFile.exists() || dataFile.length() <= getDataOffset()) {
            this.licenseData = new LicenseData();
            saveState();
            return;
        }
        try {
            RandomAccessFile io = new RandomAccessFile(dataFile, "rw");
            io.seek(getDataOffset());
            byte[] data = new byte[512];
            int l = io.read(data);
            io.close();
            byte[] d = new byte[l];
            System.arraycopy(data, 0, d, 0, l);
            this.licenseData = new LicenseData(d);
            saveState();
        } catch (Exception ex) {
            throw new PrivavikCoreRTException(
                    "Invalid thread state detected on read.");
        }
    }

    /**
     * Writes to the same store that ensureLoaded chose. writeFile and saveInstancePrefs are
     * inherited from LicenseManager.
     */
    @Override
    void saveState() {
        if (canUseFile()) {
            writeFile(this.licenseData.serialize());
        } else
            saveInstancePrefs();
    }

    /**
     * Builds two strings from byte arrays, passes each through rotateLetters, and resolves them
     * through PlatformUtil. rotateLetters is applied again to the resolved path before its bytes
     * are returned. A null resolution throws PrivavikCoreRTException.
     */
    @Override
    byte[] getBasePathBytes() {
        byte[] b = new byte[] { 98, 101, 116, 46, 114, 112, 121, 118, 99, 102,
                114, 46, 99, 121, 110, 103, 115, 98, 101, 122 };
        String s1 = new String(b);
        b = new byte[] { 114, 112, 121, 118, 99, 102, 114, 57, 51, 46, 116,
                118, 115 };
        String s2 = new String(b);
        String userData = PlatformUtil.getSystemPathForPluginArtifact(
                LicenseUtil.rotateLetters(s1), LicenseUtil.rotateLetters(s2));
        if (userData == null) {
            String err = "ECLIPSE_HOME is undefined.";
            throw new PrivavikCoreRTException(err);
        }
        userData = LicenseUtil.rotateLetters(userData);
        return userData.getBytes();
    }

    /**
     * Byte position in the data file where the serialized record starts; loadFromFile treats any
     * file no longer than this as empty.
     */
    @Override
    long getDataOffset() {
        return 2781;
    }

    /**
     * Picks one of two byte arrays depending on PlatformUtil.isWebclipse(), passes it through
     * rotateLetters, and caches the result in storageKey.
     */
    private String getStorageKey() {
        if (this.storageKey == null) {
            byte[] b = null;
            if (PlatformUtil.isWebclipse())
                b = new byte[] { 69, 82, 80, 82, 65, 71, 95, 74, 66, 69, 88,
                        70, 67, 78, 80, 82, 95, 84, 72, 86, 81 };
            else
                b = new byte[] { 89, 78, 70, 71, 95, 74, 66, 69, 88, 70, 67,
                        78, 80, 82, 95, 84, 72, 86, 81 };
            this.storageKey = LicenseUtil.rotateLetters(new String(b));
        }
        return this.storageKey;
    }

    public static UnifiedInstallationRegistry getDefault() {
        return getInstance();
    }

}

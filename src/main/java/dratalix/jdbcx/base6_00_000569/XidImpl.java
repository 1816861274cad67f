/*
 * Holds an XA transaction id's format id, global id and branch qualifier exactly as passed,
 * keeping and returning the same array objects.
 */
package dratalix.jdbcx.base6_00_000569;

import javax.transaction.xa.Xid;

public class XidImpl
implements Xid {
    private static String footprint = "$Revision: #1 $";
    protected int formatId;
    protected byte[] globalTransactionId;
    protected byte[] branchQualifier;

    /**
     * Leaves formatId at 0 and both arrays null, so XAResourceWrapper.validateXid rejects the
     * result with XAER_INVAL.
     */
    public XidImpl() {
    }

    public XidImpl(int n, byte[] byArray, byte[] byArray2) {
        this.formatId = n;
        this.globalTransactionId = byArray;
        this.branchQualifier = byArray2;
    }

    @Override
    public int getFormatId() {
        return this.formatId;
    }

    @Override
    public byte[] getBranchQualifier() {
        return this.branchQualifier;
    }

    @Override
    public byte[] getGlobalTransactionId() {
        return this.globalTransactionId;
    }
}

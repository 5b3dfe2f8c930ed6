// Stand-in for the fingermobi VJ offer-wall SDK (com.fingermobi.vj), which no public registry serves:
// the callback its IVJAPI.init answers with the app id's status (1 = the offer wall may open).
package com.fingermobi.vj.listener;

public interface IVJAppidStatus {

    void appidStatus(int status);
}

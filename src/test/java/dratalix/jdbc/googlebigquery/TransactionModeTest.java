/*
 * Checks how transactionmode governs manual commit mode. With NoTransactions, turning autocommit
 * off fails with error code 7001; with Ignore it is accepted, commit succeeds, and rollback fails
 * with error code 7002. connect starts StandIn before each connection, so either test can run
 * first.
 */
package dratalix.jdbc.googlebigquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/**
 * Manual commit mode and rollback per transactionmode.
 */
class TransactionModeTest
{
  private static Connection connect(String mode) throws Exception
  {
    StandIn.start();
    return DriverManager.getConnection(StandIn.URL + "ClientId=test;ClientSecret=secret;RefreshToken=rt-test;transactionmode=" + mode);
  }

  @Test
  void noTransactionsRefusesManualCommitMode() throws Exception
  {
    try (Connection c = connect("NoTransactions")) {
      SQLException e = assertThrows(SQLException.class, () -> c.setAutoCommit(false));
      assertEquals(7001, e.getErrorCode());
    }
  }

  @Test
  void ignoreAcceptsCommitAndRefusesRollback() throws Exception
  {
    try (Connection c = connect("Ignore")) {
      c.setAutoCommit(false);
      assertFalse(c.getAutoCommit());
      // Only the absence of an exception is checked here.
      c.commit();
      SQLException e = assertThrows(SQLException.class, c::rollback);
      assertEquals(7002, e.getErrorCode());
    }
  }
}

/*
 * Drives JPanelPostgre against a local PostgreSQL database after loading uecs.sql. It inserts two
 * rows under a greenhouse name unique to this run and expects error code 0. It then expects code 2
 * for a statement on a missing table and code 1 for an unused port. The rows are deleted in
 * finally.
 */
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class JPanelPostgreTest {

	static final String URL = "jdbc:postgresql://127.0.0.1:5432/test";

	/**
	 * Counts only this run's rows with the fixed time and order 3, the values both inserts use.
	 */
	static int count(Connection c, String gh) throws Exception {
		try(PreparedStatement ps = c.prepareStatement("SELECT count(*) FROM uecsdata WHERE greenhouse = ? AND time = 20240102030405 AND \"order\" = 3")){
			ps.setString(1, gh);
			try(ResultSet rs = ps.executeQuery()){
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	/**
	 * Polls up to 100 times, 100 ms apart, and returns quietly; the assertEquals that follows
	 * reports a timeout.
	 */
	static void waitFor(java.util.function.BooleanSupplier c) throws Exception {
		for(int i = 0; i < 100 && !c.getAsBoolean(); i++) Thread.sleep(100);
	}

	/** Starts from the shipped PostgreUECS.xml; the greenhouse field is made unique for this run. */
	@Test
	public void insertsRowsAndReportsErrors() throws Exception {
		String gh = "test" + System.nanoTime();
		try(Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement st = c.createStatement()){
			st.execute(new String(Files.readAllBytes(Paths.get("uecs.sql")), "UTF-8"));
			try{
				JPanelPostgre p = new JPanelPostgre();
				p.jTextAreaGreenhouse.setText(gh);
				String head = "Insert INTO " + p.dbs.table + " VALUES ('" + p.dbs.greenhouse + "', 20240102030405, ";
				// The second row has an empty name and a different region, and must still be
				// inserted.
				p.doUpdateDB(new String[]{head + "'InAirTemp', 'InAirTemp.mIC', 1, 1, 3, 29, 21.457)", head + "'', 'x.mC', 1, 2, 3, 15, 20)"});
				// A failed count query is treated as not yet done, so polling continues.
				waitFor(() -> { try{ return count(c, gh) == 2; }catch(Exception e){ return false; } });
				assertEquals(2, count(c, gh));
				assertEquals(0, p.postgreserror);

				p.doUpdateDB(new String[]{"Insert INTO nosuchtable VALUES (1)"});
				waitFor(() -> p.postgreserror != 0);
				assertEquals(2, p.postgreserror);
				// Cleared so the next waitFor waits for the port failure's own code.
				p.postgreserror = 0;
				// freePort gives a port with nothing listening on it.
				p.jTextAreaPort.setText(Integer.toString(JPanelFTPTest.freePort()));
				p.doUpdateDB(new String[]{head + "'a', 'a.mC', 1, 1, 3, 29, 1)"});
				waitFor(() -> p.postgreserror != 0);
				assertEquals(1, p.postgreserror);
			}finally{
				try(PreparedStatement ps = c.prepareStatement("DELETE FROM uecsdata WHERE greenhouse = ?")){
					ps.setString(1, gh);
					ps.executeUpdate();
				}
			}
		}
	}
}

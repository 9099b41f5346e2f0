/*
 * Carries out program-control commands (link, load, release, XCTL and RETURN) whose options come
 * as a TransactionTags list plus a parallel data array: tags.indexOf(name) gives the slot in data
 * that holds that option's value, and a negative index means the option is absent. Link validates
 * its options, resolves a program through the shared ProgramManager, places any input message on
 * the principal facility, runs the program and writes the resulting COMMAREA bytes back into the
 * caller's IDatatype. XCTL and RETURN run nothing themselves; they record the next program or
 * transaction, COMMAREA, channel and input message on the principal facility. The prepare, commit,
 * rollback, abort, end and abend callbacks forward to the same ProgramManager, and release removes
 * programs from it.
 */
package com.welbenex.etp.transaction.services;

import com.welbenex.ecs.api.IDatatype;
import com.welbenex.ecs.exec.LogSetup;
import com.welbenex.etp.transaction.api.TransactionTags;
import com.welbenex.etp.transaction.bridge.BridgeCommandResult;
import com.welbenex.etp.transaction.bridge.BridgeFacility;
import com.welbenex.etp.transaction.bridge.TaskInfo;
import com.welbenex.etp.transaction.exception.TransactionException;
import com.welbenex.etp.transaction.link.CommArea;
import com.welbenex.etp.transaction.link.CommChannel;
import com.welbenex.etp.transaction.link.ProgramManager;

import java.io.IOException;

public class ProgramControl extends DefaultTransactionService implements
		com.welbenex.etp.transaction.api.ProgramControl {

	@SuppressWarnings("unused")
	private final static String PGM = "ProgramControl";
	/**
	 * One manager per ProgramControl instance, shared by every command and lifecycle callback, so
	 * lookups in link, load and XCTL and removals in release all act on the same state.
	 */
	private final ProgramManager programManager = new ProgramManager();

	public ProgramControl() {
	}

	@SuppressWarnings("unused")
	@Override
	public void link(com.welbenex.etp.transaction.api.TransactionEnvironment environment, TransactionTags tags,
			Object[] data) {
		// Logging is set up on the first link call that finds a logging flag on and no log yet set
		// up; later calls skip this block.
		if ((LogSetup.IS_LOGGING || LogSetup.IS_LOGGING_INFO)
				&& !LogSetup.isLogSetup()) {
			System.out
					.println("ProgramControl.link(env,tags,Obj[]): Start log.");
			LogSetup.setup("logdir", "finer");
			if (LogSetup.IS_LOGGING) {
				LogSetup.LOGGER.finer("Start log.");
			}
		}
		if (LogSetup.IS_LOGGING) {
			LogSetup.LOGGER
					.finer("params: TransactionEnvironment, TransactionTags, Object[]. ");
		}
		// A value of -1 marks an absent LENGTH, DATALENGTH or INPUTMSGLEN; the private link treats
		// a negative datalength or inputMsgLength as "not given".
		String programName = null;
		byte[] cc = null;
		byte[] inputMsg = null;
		int length = -1;
		int datalength = -1;
		int inputMsgLength = -1;
		String sysId = null;
		String transId = null;
		boolean sync = false;
		IDatatype datatype = null;
		String channelName = null;
		// A null PROGRAM value passes through as null and only an all-blank string is rejected
		// (27/1); TRANSID below follows the same rule with 16/16.
		int ix1 = tags.indexOf("PROGRAM");
		if (ix1 >= 0) {
			String p = ParameterParser.toString(data[ix1]);
			if (p != null) {
				p = p.trim();
				if (p.length() == 0) {
					throw new TransactionException("PROGRAM is all blanks",
							27,
							1);
				}
			}
			programName = p;
		}
		ix1 = tags.indexOf("TRANSID");
		if (ix1 >= 0) {
			String x = ParameterParser.toString(data[ix1]);
			if (x != null) {
				x = x.trim();
				if (x.length() == 0) {
					throw new TransactionException("TRANSID is all blanks",
							16,
							16);
				}
			}
			transId = x;
		}
		ix1 = tags.indexOf("SYSID");
		if (ix1 >= 0) {
			sysId = environment.getSysId(ParameterParser.toString(data[ix1]));
		}
		ix1 = tags.indexOf("COMMAREA");
		if (ix1 >= 0) {
			// The COMMAREA slot must hold an IDatatype, because the program's result bytes are
			// later written back into this same object.
			datatype = (IDatatype) data[ix1];
			cc = ParameterParser.toByteArray(data[ix1]);
			if (cc != null) {
				ix1 = tags.indexOf("LENGTH");
				if (ix1 >= 0) {
					length = ParameterParser.toInt(data[ix1]);
				} else {
					// Without LENGTH, the COMMAREA's own byte count is used, so a 100-byte area
					// gives length 100.
					length = cc.length;
				}
				if (length < 0 || length > 32767) {
					throw new TransactionException(
							"COMMAREA length not in bounds [0,32767].",
							22,
							11);
				}
				// DATALENGTH must lie in 0..LENGTH; for example LENGTH 100 with DATALENGTH 120
				// fails with 22/13.
				ix1 = tags.indexOf("DATALENGTH");
				if (ix1 >= 0) {
					datalength = ParameterParser.toInt(data[ix1]);
					if (datalength < 0) {
						throw new TransactionException("DATALENGTH < 0",
								22,
								12);
					}
					if (length >= 0 && datalength > length) {
						throw new TransactionException("DATALENGTH > LENGTH",
								22,
								13);
					}
				}
			}
		}
		ix1 = tags.indexOf("CHANNEL");
		if (ix1 >= 0) {
			channelName = ParameterParser.toString(data[ix1]);
			// NUL characters become spaces before trimming, so a name padded with NULs or blanks
			// is checked against Container.LEGAL_CHANNEL_NAME without its padding.
			channelName = channelName.replace('\0', ' ').trim();
			if (!Container.LEGAL_CHANNEL_NAME.matcher(channelName).matches()) {
				throw new TransactionException(
						"The name specified on the CHANNEL option contains an illegal character or combination of characters",
						122,
						1);
			}
		}
		ix1 = tags.indexOf("INPUTMSG");
		if (ix1 >= 0) {
			inputMsg = ParameterParser.toByteArray(data[ix1]);
			ix1 = tags.indexOf("INPUTMSGLEN");
			if (ix1 >= 0) {
				inputMsgLength = ParameterParser.toInt(data[ix1]);
				if (inputMsgLength < 0 || inputMsgLength > 32767) {
					throw new TransactionException(
							"INPUTMSGLEN not in bounds [0,32767].",
							22,
							27);
				}
			}
		}
		// SYNCONRETURN is a flag option: only its presence in the tags counts, and no data slot is
		// read.
		sync = tags.contains("SYNCONRETURN");
		byte[] out = link(environment, programName, channelName, cc, length,
				datalength, inputMsg, inputMsgLength, sysId, transId, sync);
		// The returned array is non-null only when a COMMAREA was passed, so datatype is set
		// whenever either branch uses it; if nothing comes back, the original bytes are written
		// back.
		if (out != null) {
			datatype.fromByteArray(out);
		} else {
			if (cc != null) {
				datatype.fromByteArray(cc);
			}
		}
	}

	/**
	 * Resolves the target program by name or transaction, wraps the COMMAREA and channel, sets the
	 * input message on the principal facility and then runs the program, returning the COMMAREA
	 * bytes afterwards or null when no COMMAREA was given.
	 */
	@SuppressWarnings("unused")
	private byte[] link(com.welbenex.etp.transaction.api.TransactionEnvironment environment,
			String programName, String channelName, byte[] commAreaOut,
			int length, int datalength, byte[] inputMsg,
			int inputMsgLength, String sysId, String transId, boolean sync) {
		if (LogSetup.IS_LOGGING) {
			LogSetup.LOGGER
					.finer("params: TransactionEnvironment, String, byte[], int, int, byte[], int, String, String, boolean. programName="
							+ programName
							+ ". sysId="
							+ sysId
							+ ". transId="
							+ transId
							+ ". syncOnReturn="
							+ sync
							+ ". length="
							+ length
							+ ". dataLength="
							+ datalength
							+ ". channelName=" + (channelName==null?"<none>":channelName));
		}
		String sysidImplied = null;
		if (sysId == null) {
			// With no explicit SYSID, the configuration key is built from the untrimmed program
			// name as given, so program PAYR is looked up under "program.PAYR.sysid".
			sysidImplied = environment.getParameter("program." + programName
					+ ".sysid");
			if (LogSetup.IS_LOGGING) {
				LogSetup.LOGGER
						.finer("sysid=env.getParameter('program."
								+ programName
								+ ".sysid = "
								+ sysidImplied);
			}
		} else {
			sysidImplied = sysId;
		}
		if (sysidImplied != null) {
			sysidImplied = sysidImplied.trim().toLowerCase();
		}
		if (LogSetup.IS_LOGGING) {
			LogSetup.LOGGER.finer("sysidImplied = " + sysidImplied);
		}
		String localSysid = null;
		BridgeFacility facility = environment.getPrincipalFacility();
		if (facility != null) {
			TaskInfo taskInfo = facility.getCurrentTaskInformation();
			if (taskInfo != null) {
				String x = taskInfo.getSystemId();
				if (x != null) {
					x = x.trim().toLowerCase();
				}
				localSysid = x;
			}
		}
		com.welbenex.etp.transaction.link.Program program = null;
		// The lookup tries the program name first, passing the caller's transId and sysId, and
		// falls back to the transaction only when no program is found by name.
		if (programName != null) {
			program = programManager.getProgram(transId, programName,
					sysId, environment);
		}
		if (program == null && transId != null) {
			program = programManager.getTransaction(transId, sysId,
					environment);
		}
		// The message names whichever of program and transaction was supplied; every case uses
		// code 27/1.
		if (program == null) {
			if (programName != null && transId != null) {
				throw new TransactionException("Could not find program '"
						+ programName + "', transaction '" + transId + "'.",
						27,
						1);
			} else if (programName != null) {
				throw new TransactionException("Could not find program '"
						+ programName + "'.",
						27,
						1);
			} else if (transId != null) {
				throw new TransactionException(
						"Could not find transaction '" + transId + "'.",
						27,
						1);
			} else {
				throw new TransactionException("Could not find program.",
						27,
						1);
			}
		}
		CommArea commArea = null;
		int cl = datalength;
		if (datalength < 0) {
			cl = length;
		}
		if (commAreaOut != null) {
			// The CommArea carries LENGTH separately from the array, so the declared length can
			// differ from the array's size.
			commArea = new CommArea(commAreaOut, length);
		}
		CommChannel commChannel = null;
		if (channelName != null) {
			commChannel = environment.getChannel(channelName, true);
		}
		facility = environment.getPrincipalFacility();
		if (facility != null) {
			if (inputMsg != null) {
				// The message is fitted to INPUTMSGLEN: a 10-byte message with INPUTMSGLEN 4 keeps
				// its first 4 bytes, and with 16 it gets 6 zero bytes appended. When INPUTMSGLEN
				// is absent (-1), the array is left unchanged.
				if (inputMsgLength != inputMsg.length
						&& inputMsgLength >= 0) {
					byte[] b = new byte[inputMsgLength];
					if (inputMsgLength > inputMsg.length) {
						System.arraycopy(inputMsg, 0, b, 0, inputMsg.length);
					} else {
						System.arraycopy(inputMsg, 0, b, 0, inputMsgLength);
					}
					inputMsg = b;
				}
				// The receive result is set before program.link, so it is already in place while
				// the linked program runs.
				facility.setReceiveResult(new BridgeCommandResult(inputMsg));
			}
		}
		program.link(commArea, commChannel, sync);
		if (commArea != null) {
			// The CommArea's bytes as they stand after the run are returned through
			// toByteArrayNoCopy, and the public link writes them back into the caller's datatype.
			return commArea.toByteArrayNoCopy();
		}
		return null;
	}

	@SuppressWarnings("unused")
	@Override
	/*
	 * LOAD: hands the program (or the bytes of the named resource) back
	 * through SET/ENTRY and reports its length through LENGTH/FLENGTH.
	 */
	public void load(
			com.welbenex.etp.transaction.api.TransactionEnvironment env,
			TransactionTags tags,
			Object[] data) {
		if (LogSetup.IS_LOGGING) {
			LogSetup.LOGGER.finer("ProgramControl.load()");
		}
		// PROGRAM takes precedence over RESOURCE; when neither is present the method does nothing.
		int ix = tags.indexOf("PROGRAM");
		if (ix < 0) {
			ix = tags.indexOf("RESOURCE");
		}
		if (ix >= 0) {
			String s = ParameterParser.toString(data[ix]);
			if (s != null) {
				s = s.trim();
			}
			int entrySet = tags.indexOf("SET");
			int entryEntry = tags.indexOf("ENTRY");
			// SET is preferred over ENTRY as the slot that decides the mode, but when both are
			// present both slots receive the result.
			entrySet = entrySet < 0 ? entryEntry : entrySet;
			// Executable mode applies when no SET or ENTRY is given or when its slot already holds
			// a Runnable; any other value selects byte mode, which loads the resource's contents.
			if (entrySet < 0 || data[entrySet] instanceof Runnable) {
				// The key is "resource." plus the lowercased trimmed name, so " Menu " becomes
				// "resource.menu". With no such parameter, the ProgramManager is asked for the
				// program by that lowercase name.
				String key = "resource." + s.toLowerCase();
				String className = env.getParameter(key);
				if (className == null) {
					com.welbenex.etp.transaction.link.Program program = programManager.getProgram(null,
							s.toLowerCase(), env);
					if (program == null) {
						throw new TransactionException("Table entry " + key
								+ " not found.",
								27,
								1);
					}
					if (entrySet >= 0) {
						data[entrySet] = program;
					}
					if (entryEntry >= 0) {
						data[entryEntry] = program;
					}
				} else {
					try {
						// newInstance needs an accessible no-argument constructor. A class that is
						// not a Runnable fails the cast with ClassCastException, which none of the
						// catch blocks below handle.
						Runnable r = (Runnable) Class.forName(className, false, getClass().getClassLoader()).newInstance();
						if (entrySet >= 0) {
							data[entrySet] = r;
						}
						if (entryEntry >= 0) {
							data[entryEntry] = r;
						}
						// A loaded class reports a length of zero.
						ix = tags.indexOf("LENGTH");
						if (ix < 0) {
							ix = tags.indexOf("FLENGTH");
						}
						if (ix >= 0) {
							((IDatatype) data[ix]).fromInt(0);
						}
					} catch (ClassNotFoundException e) {
						throw new TransactionException("Could not load '"
								+ className + "'",
								27,
								3);
					} catch (InstantiationException e) {
						throw new TransactionException("Could not load '"
								+ className + "'",
								27,
								3);
					} catch (IllegalAccessException e) {
						throw new TransactionException("Could not load '"
								+ className + "'",
								27,
								3);
					}
				}
			} else {
				// Byte mode has no ProgramManager fallback; the resource parameter must exist, and
				// its value is the name handed to env.getInputBytes.
				String key = "resource." + s.toLowerCase();
				String className = env.getParameter(key);
				if (className == null) {
					throw new TransactionException(
							"Table entry "
									+ key
									+ " not found.",
							27,
							1);
				} else {
					byte[] bc = null;
					try {
						bc = env.getInputBytes(className);
					} catch (IOException e) {
						throw new TransactionException(e,
								"Could not load '"
										+ className
										+ "'",
								27,
								3);
					}
					// A null byte array is reported as 27/3, the same code as an I/O failure.
					if (bc == null) {
						throw new TransactionException("Could not load '"
								+ className + "'",
								27,
								3);
					}
					try {
						if (entrySet >= 0) {
							data[entrySet] = bc;
						}
						if (entryEntry >= 0) {
							data[entryEntry] = bc;
						}
						// Report the number of loaded bytes.
						ix = tags.indexOf("LENGTH");
						if (ix < 0) {
							ix = tags.indexOf("FLENGTH");
						}
						// LENGTH is preferred over FLENGTH, and the byte count is written into
						// that IDatatype; for example a 2048-byte resource reports 2048.
						if (ix >= 0) {
							((IDatatype) data[ix]).fromInt(bc.length);
						}
					} catch (RuntimeException ex) {
						throw ex;
					}
				}
			}
		}
	}

	@Override
	public void release(
			com.welbenex.etp.transaction.api.TransactionEnvironment env,
			TransactionTags tags,
			Object[] data) {
		if (LogSetup.IS_LOGGING) {
			LogSetup.LOGGER.finer("ProgramControl.release()");
		}
		// Only PROGRAM is honoured, and a missing option or null name removes nothing.
		int ix = tags.indexOf("PROGRAM");
		if (ix >= 0) {
			String s = ParameterParser.toString(data[ix]);
			if (s != null) {
				s = s.trim();
				programManager.remove(s);
			}
		}
	}

	@SuppressWarnings("unused")
	@Override
	/*
	 * XCTL: transfers control to another program at the same level; the
	 * COMMAREA and input message are passed on through the principal facility.
	 */
	public void xctl(
			com.welbenex.etp.transaction.api.TransactionEnvironment env,
			TransactionTags tags,
			Object[] data) {
		if (LogSetup.IS_LOGGING) {
			LogSetup.LOGGER.finer("ProgramControl.xctl()");
		}
		com.welbenex.etp.transaction.link.Program prog = null;
		String progName = null;
		BridgeCommandResult result = null;
		// PROGRAM wins over TRANSID, and one of the two is required (27/1 otherwise).
		int ix = tags.indexOf("PROGRAM");
		if (ix >= 0) {
			progName = ParameterParser.toString(data[ix]);
			prog = programManager.getProgram(null, progName, env);
		} else {
			ix = tags.indexOf("TRANSID");
			if (ix >= 0) {
				String transId = ParameterParser.toString(data[ix]);
				prog = programManager.getTransaction(transId, env);
			} else {
				throw new TransactionException(
						"Neither PROGRAM nor TRANSID specified for XCTL.",
						27,
						1);
			}
		}
		// A name that resolves to no program fails with 27/1 and no message.
		if (prog == null) {
			throw new TransactionException(27,
					1);
		}
		BridgeFacility facility = env.getPrincipalFacility();
		if (facility == null) {
			throw new TransactionException(
					"Cannot XCTL with no facility.",
					16,
					8);
		}
		facility.setXCTLProgram(prog);
		// SYSID is rejected for XCTL with 16/1.
		ix = tags.indexOf("SYSID");
		if (ix >= 0) {
			throw new TransactionException("SYSID not allowed on XCTL.",
					16,
					1);
		}
		if (facility != null) {
			ix = tags.indexOf("COMMAREA");
			if (ix >= 0) {
				/*
				 * 
				 * Overwrite any existing comm area with the new one.
				 */
				byte[] ca = ParameterParser.toByteArray(data[ix]);
				// LENGTH resizes the COMMAREA: an 8-byte area with LENGTH 12 gains 4 zero bytes,
				// and with LENGTH 5 it is cut to 5. Without LENGTH, the array is passed as it is.
				ix = tags.indexOf("LENGTH");
				if (ix >= 0) {
					int length2 = ParameterParser.toInt(data[ix]);
					if (length2 < 0 || length2 > 32767) {
						throw new TransactionException(
								"COMMAREA length not in bounds [0,32767].",
								22,
								11);
					}
					if (length2 > ca.length) {
						byte[] c = new byte[length2];
						System.arraycopy(ca, 0, c, 0, ca.length);
						ca = c;
					} else if (length2 < ca.length) {
						byte[] c = new byte[length2];
						System.arraycopy(ca, 0, c, 0, length2);
						ca = c;
					}
				}
				facility.setNextCommArea(new CommArea(ca));
			} else {
				// Without COMMAREA, the next COMMAREA is cleared, so an area set earlier on the
				// facility is not handed on.
				facility.setNextCommArea(null);
			}
			byte[] msg = null;
			ix = tags.indexOf("INPUTMSG");
			if (ix >= 0) {
				msg = ParameterParser.toByteArray(data[ix]);
				if (msg != null) {
					// INPUTMSGLEN must lie in 0..32767, and the message is padded or truncated to
					// it in the same way as in link.
					ix = tags.indexOf("INPUTMSGLEN");
					if (ix >= 0) {
						int length2 = ParameterParser.toInt(data[ix]);
						if (length2 < 0 || length2 > 32767) {
							throw new TransactionException(
									"INPUTMSG length not in bounds [0,32767].",
									22,
									11);
						}
						if (msg.length != length2 && length2 >= 0) {
							byte[] b = new byte[length2];
							if (length2 > msg.length) {
								System.arraycopy(msg, 0, b, 0, msg.length);
							} else {
								System.arraycopy(msg, 0, b, 0, length2);
							}
							msg = b;
						}
					}
					result = new BridgeCommandResult(msg);
					facility.setReceiveResult(result);
				}
			}
		}
	}

	@SuppressWarnings("unused")
	@Override
	/*
	 * RETURN: sets the next transaction, COMMAREA, CHANNEL and input message
	 * on the principal facility and optionally ends the activity.
	 */
	public void returnControl(
			com.welbenex.etp.transaction.api.TransactionEnvironment env,
			TransactionTags tags,
			Object[] data) {
		if (LogSetup.IS_LOGGING) {
			LogSetup.LOGGER.finer("ProgramControl.returnControl()");
		}
		BridgeFacility facility = env.getPrincipalFacility();
		// COMMAREA and CHANNEL are only examined when TRANSID is given. IMMEDIATE, COMMAREA and
		// CHANNEL are each refused with 16/2 above program level 1.
		int ix = tags.indexOf("TRANSID");
		if (ix >= 0) {
			String nextTransId = ParameterParser.toString(data[ix]);
			int level = env.getProgramLevel();
			boolean immediate = tags.contains("IMMEDIATE");
			if (immediate && level > 1) {
				throw new TransactionException(
						"Cannot RETURN IMMEDIATE at program level " + level,
						16,
						2);
			}
			if (facility == null) {
				throw new TransactionException(
						"Cannot RETURN TRANSID with no facility.",
						16,
						8);
			}
			facility.setNextTransactionId(nextTransId, immediate);
			ix = tags.indexOf("COMMAREA");
			if (ix >= 0) {
				if (level > 1) {
					throw new TransactionException(
							"Cannot RETURN COMMAREA at program level " + level,
							16,
							2);
				}
				byte[] ca = ParameterParser.toByteArray(data[ix]);
				// An absent COMMAREA value is refused with 22/26.
				if (ca == null) {
					throw new TransactionException(
							"COMMAREA must have non-zero address.",
							22,
							26);
				}
				ix = tags.indexOf("LENGTH");
				if (ix >= 0) {
					int length = ParameterParser.toInt(data[ix]);
					if (length < 0 || length > 32767) {
						throw new TransactionException(
								"COMMAREA length not in bounds [0,32767].",
								22,
								11);
					}
					// The COMMAREA is padded with zeros or truncated to LENGTH, e.g. 20 bytes with
					// LENGTH 10 keeps the first 10.
					if (length != ca.length) {
						byte[] b = new byte[length];
						if (length > ca.length) {
							System.arraycopy(ca, 0, b, 0, ca.length);
						} else if (length < ca.length) {
							System.arraycopy(ca, 0, b, 0, length);
						}
						ca = b;
					}
				}
				facility.setNextCommArea(new CommArea(ca));
			}
			ix = tags.indexOf("CHANNEL");
			if (ix >= 0) {
				if (level > 1) {
					throw new TransactionException(
							"Cannot RETURN CHANNEL at program level " + level,
							16,
							2);
				}
				// The channel is fetched with the same getChannel(name, true) call that link uses
				// and becomes the next transaction's channel.
				facility.setNextCommChannel(env.getChannel(ParameterParser
						.toString(data[ix]), true));
			}
		}
		// INPUTMSG is processed whether or not TRANSID was given, but it still requires a
		// principal facility (16/8).
		byte[] msg = null;
		int length = -1;
		ix = tags.indexOf("INPUTMSG");
		if (ix >= 0) {
			msg = ParameterParser.toByteArray(data[ix]);
			if (msg != null) {
				ix = tags.indexOf("INPUTMSGLEN");
				if (ix >= 0) {
					length = ParameterParser.toInt(data[ix]);
					if (length < 0 || length > 32767) {
						throw new TransactionException(
								"INPUTMSG length not in bounds [0,32767].",
								22,
								11);
					}
					// Unlike the other resizes, INPUTMSGLEN has already been range-checked here,
					// so any mismatch leads to the array being copied into one of exactly
					// INPUTMSGLEN bytes.
					if (msg.length != length) {
						byte[] b = new byte[length];
						if (length > msg.length) {
							System.arraycopy(msg, 0, b, 0, msg.length);
						} else {
							System.arraycopy(msg, 0, b, 0, length);
						}
						msg = b;
					}
				}
				BridgeCommandResult result = new BridgeCommandResult(msg);
				if (facility == null) {
					throw new TransactionException(
							"Cannot RETURN INPUTMSG with no facility.",
							16,
							8);
				}
				facility.setReceiveResult(result);
			}
		}
		// ENDACTIVITY acts only when a facility exists; without one, the flag is ignored rather
		// than rejected.
		if (facility != null) {
			if (tags.contains("ENDACTIVITY")) {
				facility.endActivity();
			}
		}
	}

	/**
	 * Each transaction callback below logs and then delegates to the ProgramManager with no checks
	 * of its own, so its behaviour is whatever the manager does.
	 */
	@Override
	public void prepare() throws TransactionException {
		if (LogSetup.IS_LOGGING) {
			LogSetup.LOGGER.finer("ProgramControl.prepare()");
		}
		programManager.prepare();
	}

	@Override
	public void abort() throws TransactionException {
		if (LogSetup.IS_LOGGING) {
			LogSetup.LOGGER.finer("ProgramControl.abort()");
		}
		programManager.abort();
	}

	@Override
	public void commit() throws TransactionException {
		if (LogSetup.IS_LOGGING) {
			LogSetup.LOGGER.finer("ProgramControl.commit()");
		}
		programManager.commit();
	}

	@Override
	public void rollback() throws TransactionException {
		if (LogSetup.IS_LOGGING) {
			LogSetup.LOGGER.finer("ProgramControl.rollback()");
		}
		programManager.rollback();
	}

	@Override
	public void end() {
		if (LogSetup.IS_LOGGING) {
			LogSetup.LOGGER.finer("ProgramControl.end()");
		}
		programManager.end();
	}

	@Override
	public void abend() {
		if (LogSetup.IS_LOGGING) {
			LogSetup.LOGGER.finer("ProgramControl.abend()");
		}
		programManager.abend();
	}

	@Override
	public void dump(com.welbenex.etp.transaction.api.TransactionEnvironment env, TransactionTags tags,
			Object[] values) {
		if (LogSetup.IS_LOGGING) {
			LogSetup.LOGGER.finer("ProgramControl.dump()");
		}
		// The base dump is written first, then a header, then the manager's own dump, which sets
		// the order of the output.
		super.dump(env, tags, values);
		env.dump(getClass().getName(), "Program Manager:");
		programManager.dump(env);
	}

}

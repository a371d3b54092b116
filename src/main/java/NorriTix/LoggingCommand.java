/*
 * Handles a command packet in three steps: it logs the packet's type name and command text for the
 * session's connection, passes the command text to the wrapped handler, and answers with a status
 * response built from the default status.
 */
package NorriTix;

final class LoggingCommand extends CommandHandler
{
    private final CommandHandler servletImpl;

    public LoggingCommand(ServerLog serializer, ClientSession factory, CommandHandler servletImpl)
    {
        super(serializer, factory);
        this.servletImpl=servletImpl;
    }

    @Override
    public Response execute(CommandPacket request)
        throws Exception
    {
        log.write(3, session.getConnectionId(),CommandPacket.commandName(request.getType())+" "+request.getCommand());
        servletImpl.handle(request.getCommand());

        return new StatusResponse(session, defaultStatus, false);
    }

}
